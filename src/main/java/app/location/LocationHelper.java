package app.location;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;

import java.util.HashMap;

import app.callbacks.CallbackRef;
import app.libraries.SwitchableDelegate;
import app.tasks.UpdatesClient;

/**
 * Gives a map screen the device's location: whether GPS is on (read at start and again whenever
 * the system's location setting changes, through contentObserver) and location updates for its
 * listeners through the fused client. The screen makes one in onResume and, in onPause, releases
 * the client and unregisters contentObserver from contentResolver. A screen's CallbackRef gets its
 * fixes through the location role (kind 11) of SwitchableDelegate, which picks the receiver by the
 * ref's code.
 */
public class LocationHelper {

    public final Context context;
    public final Handler handler;
    public final ContentResolver contentResolver;
    public final ContentObserver contentObserver;
    public final UpdatesClient client;
    private volatile boolean gpsEnabled;
    private final HashMap<CallbackRef, LocationListener> listeners = new HashMap<>();

    public LocationHelper(Context context, Looper looper) {
        this.context = context;
        this.handler = new Handler(looper);
        this.contentResolver = context.getContentResolver();
        this.client = new UpdatesClient(context, looper);
        this.gpsEnabled = readGpsEnabled();
        this.contentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                gpsEnabled = readGpsEnabled();
            }
        };
        contentResolver.registerContentObserver(LocationSettingsIntents.SETTINGS_URI, false, contentObserver);
    }

    private boolean readGpsEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public synchronized void requestLocationUpdates(final CallbackRef ref) {
        LocationListener listener = listeners.get(ref);
        if (listener == null) {
            listener = location -> new SwitchableDelegate(location, 11).g(ref);
            listeners.put(ref, listener);
        }
        client.requestUpdates(listener);
    }

    public synchronized void removeLocationUpdates(CallbackRef ref) {
        LocationListener listener = listeners.remove(ref);
        if (listener != null) {
            client.removeUpdates(listener);
        }
    }
}
