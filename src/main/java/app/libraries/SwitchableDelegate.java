package app.libraries;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import app.callbacks.DeferredUpdateRunnable;
import app.callbacks.CallbackRef;
import app.callbacks.MainUiTask;
import app.callbacks.StatsRecordingFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AlertCardView;
import com.synovia.mycartracks.fragment.JobMapFragment;
import com.synovia.mycartracks.fragment.MapStatsFragment2;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.support.AppUtils;

import app.logging.AppLog;
import logging.Logger;

import com.google.gson.JsonIOException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

/**
 * Each interface method casts target to the type that method expects, so an instance must only be
 * used through the interface matching its target.
 * Kinds the app creates: 15 (job map click), 16 (stats map my-location button), 17 (recording map
 * camera idle), 11 (location fixes for a CallbackRef, from the location helper), 25 (the track
 * list's loader holder) and
 * the HashSet holder of LibraryVersionSet. The Play services, appcompat and Compose internals of
 * the recovered class that no line of can compile (GoogleApiClient connection, task, telemetry and
 * cancel callbacks, ToolbarActionBar and cascading menu callbacks, Snackbar insets, the
 * ExtendedFloatingActionButton padding, NavigationBarView item, velocity tracker, emoji state) and
 * the geofence-setup success role, whose AppUtils member exists nowhere, were dropped: nothing in
 * the app creates them. The location role's third receiver is the live AutoTrackingService
 * (AutoTracking2Service stays out); the LiveData publish that only the old service had was dropped.
 */
public final class SwitchableDelegate implements GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMyLocationButtonClickListener {

    public static volatile SwitchableDelegate instance;

    public final int type;

    public Object target;

    /**
     * The flag is not read, and target stays null until it is assigned.
     */
    public SwitchableDelegate(int type, boolean flag) {
        this.type = type;
    }

    public void b() {
        JobMapFragment fragment = (JobMapFragment) this.target;
        // Locale.ENGLISH keeps '.' as the decimal separator, so the coordinates are not written
        // with commas in other locales.
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", fragment.latitude, fragment.longitude, fragment.address);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // First tries the Maps activity explicitly, then any VIEW handler for the URI, and finally
        // shows a long toast if nothing can open it.
        try {
            fragment.startActivity(intent);
            return;
        } catch (ActivityNotFoundException unused) {
            try {
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
            } catch (ActivityNotFoundException unused2) {
                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.google_maps_missing), 1).show();
            }
        }
    }

    /** Kind 15, the job map: a tap on the map opens directions to the job in a maps app (b). */
    @Override
    public void onMapClick(LatLng latLng) {
        b();
    }

    /**
     * Kind 17, the recording map: when the camera comes to rest with the current location off
     * screen, following stops until the my-location button turns it on again.
     */
    @Override
    public void onCameraIdle() {
        StatsRecordingFragment fragment = (StatsRecordingFragment) this.target;
        if (fragment.isResumed() && fragment.keepLocationVisible && fragment.lastLocation != null && fragment.googleMap != null
                && !fragment.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(
                        new LatLng(fragment.lastLocation.getLatitude(), fragment.lastLocation.getLongitude()))) {
            fragment.keepLocationVisible = false;
        }
    }

    /**
     * Kind 16, the stats map: the map's own my-location button keeps the location in view like the
     * screen's button does; returning false lets the map center on it.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        ((MapStatsFragment2) this.target).keepLocationVisible = true;
        return false;
    }

    public void g(Object obj) {
        CallbackRef ref = (CallbackRef) obj;
        Location location2 = (Location) this.target;

        int i = ref.code;
        // ref.code selects the receiver: 0 for MapStatsFragment2, 1 for StatsMapFragment, and any
        // other value for AutoTrackingService.
        if (i == 0) {
            MapStatsFragment2 fragment = (MapStatsFragment2) ref.callbacks;
            if (fragment.isResumed()) {
                // True only for the first non-null fix after lastLocation was null. Updates are
                // dropped while the fragment is not resumed.
                boolean isFirstLocation = fragment.lastLocation == null && location2 != null;
                fragment.lastLocation = location2;
                fragment.getActivity().runOnUiThread(new DeferredUpdateRunnable(0, fragment, isFirstLocation));
            }
        } else if (i != 1) {
            AutoTrackingService service = (AutoTrackingService) ref.callbacks;
            Object[] objArr = new Object[0];
            Logger logger = AppLog.logger;
            logger.log("LocationListener.onLocationChanged()", objArr);
            if (location2 == null) {
                logger.warn("Anomaly, location is null! Skip processing");
                return;
            }
            logger.log(">>>>>>>>>>> LOCATION: " + location2.getLatitude() + "/" + location2.getLongitude() + " SPEED: " + location2.getSpeed() + " ACCURACCY: " + location2.getAccuracy());
            // A larger accuracy value means a worse fix, so fixes above minRequiredAccuracy are
            // discarded before touching any state.
            if (location2.getAccuracy() > service.minRequiredAccuracy) {
                logger.log("Bad accuracy: " + location2.getAccuracy() + ". Not using!");
                return;
            }
            // The fix time is replaced with wall-clock arrival time, so elapsed-time checks
            // measure when fixes were received.
            location2.setTime(System.currentTimeMillis());
            service.recentLocations.add(location2);
            if (service.recordingTrackId > 0) {
                if (service.lastLocation != null && service.getAverageSpeed() < service.minMovingSpeed) {
                    // Slow fixes return early without updating lastLocation, so elapsed time
                    // counts from the last fix before slowing. For example, a fix at T followed by
                    // slow ones at T+60 s and T+120 s all measure from T, stopping once the gap
                    // reaches maxWaitingTime in milliseconds.
                    long time = location2.getTime() - service.lastLocation.getTime();
                    if (time >= service.maxWaitingTime) {
                        logger.log("Stoping track, stationary/walking time for: " + time);
                        service.stopAutoTracking();
                    } else {
                        return;
                    }
                }
            } else {
                logger.log("Not recording track");
                // Starts only when average speed strictly exceeds minMovingSpeed. A stop above
                // still falls through to record and publish this fix.
                if (service.getAverageSpeed() > service.minMovingSpeed) {
                    service.startAutoTracking(true);
                }
            }
            service.lastLocation = location2;

        } else {
            StatsRecordingFragment statsFragment = (StatsRecordingFragment) ref.callbacks;
            if (statsFragment.isResumed()) {
                boolean isFirstLocation2 = statsFragment.lastLocation == null && location2 != null;
                statsFragment.lastLocation = location2;
                statsFragment.runOnMain(new MainUiTask(0, ref, isFirstLocation2));
            }
        }
    }

    public void n(View view) {
        AlertCardView alertCardView = (AlertCardView) this.target;
        alertCardView.onAlertMarkerDismiss(AlertCardView.getMatchTrackAlertOf(alertCardView));
    }

    public void o(int i) {
    }

    public Object w() {
        // Target must be a parameterized type whose first argument is a concrete class. For
        // example, EnumMap<Color, V> yields new EnumMap(Color.class), while a raw EnumMap, a
        // wildcard or a type variable raises r_2.
        Type type2 = (Type) this.target;
        if (type2 instanceof ParameterizedType) {
            Type type3 = ((ParameterizedType) type2).getActualTypeArguments()[0];
            if (type3 instanceof Class) {
                return new EnumMap((Class) type3);
            }
            throw new JsonIOException("Invalid EnumMap type: " + type2.toString());
        }
        throw new JsonIOException("Invalid EnumMap type: " + type2.toString());
    }

    public int getWidth() {
        return ((ExtendedFloatingActionButton) this.target).getCollapsedSize();
    }

    public int getHeight() {
        return ((ExtendedFloatingActionButton) this.target).getCollapsedSize();
    }

    public ViewGroup.LayoutParams h() {
        ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) this.target;
        return new ViewGroup.LayoutParams(fab.getCollapsedSize(), fab.getCollapsedSize());
    }

    public SwitchableDelegate(int i) {
        this.type = i;
        switch (i) {
            default:
                this.target = new HashSet();
                return;
        }
    }

    public SwitchableDelegate(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns normally. Callers write "throw rethrow(...)" only so their own control
        // flow ends.
        throw (T) thrown;
    }
}
