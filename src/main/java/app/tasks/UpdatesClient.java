package app.tasks;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.util.ArrayList;

/**
 * The fused location client of a map screen's location helper. Each listener gets the last known
 * fix at once and then every new fix, at high accuracy with no minimum interval, on the helper's
 * looper, until it is removed or the client is released.
 */
public final class UpdatesClient {

    public final FusedLocationProviderClient client;
    public final Looper looper;
    private final ArrayList<LocationListener> listeners = new ArrayList<>();

    public UpdatesClient(Context context, Looper looper) {
        this.client = LocationServices.getFusedLocationProviderClient(context);
        this.looper = looper;
    }

    /** Starts updates for listener; needs the location permission, without it nothing is sent. */
    public synchronized void requestUpdates(final LocationListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0L)
                .setMinUpdateIntervalMillis(0L)
                .setMinUpdateDistanceMeters(0.0f)
                .build();
        try {
            client.getLastLocation().addOnSuccessListener(location -> {
                if (location != null && isRequested(listener)) {
                    listener.onLocationChanged(location);
                }
            });
            client.requestLocationUpdates(request, listener, looper);
            listeners.add(listener);
        } catch (SecurityException e) {
            // no location permission: no updates
        }
    }

    public synchronized boolean isRequested(LocationListener listener) {
        return listeners.contains(listener);
    }

    public synchronized void removeUpdates(LocationListener listener) {
        if (listeners.remove(listener)) {
            client.removeLocationUpdates(listener);
        }
    }

    /** Stops the updates of every listener still registered. */
    public synchronized void release() {
        for (LocationListener listener : listeners) {
            client.removeLocationUpdates(listener);
        }
        listeners.clear();
    }
}
