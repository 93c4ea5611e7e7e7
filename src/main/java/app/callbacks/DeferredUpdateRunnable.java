package app.callbacks;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.synovia.mycartracks.fragment.MapStatsFragment2;

/**
 * Shows the stats map's latest location on the UI thread (kind 0, the only kind the screens
 * create): the map's location layer gets it, and the camera moves to it when zooming in (the first
 * fix of a my-location request, or a kept location on resume) or when the location is to be kept
 * in view but is off screen.
 */
public final class DeferredUpdateRunnable implements Runnable {

    public final int kind;
    public final MapStatsFragment2 fragment;
    public final boolean forceZoom;

    public DeferredUpdateRunnable(int kind, MapStatsFragment2 fragment, boolean forceZoom) {
        this.kind = kind;
        this.fragment = fragment;
        this.forceZoom = forceZoom;
    }

    @Override
    public void run() {
        MapStatsFragment2 f = fragment;
        Location location = f.lastLocation;
        if (!f.isResumed() || f.googleMap == null || location == null) {
            return;
        }
        if (f.locationOverlay != null) {
            f.locationOverlay.onLocationChanged(location);
        }
        if (forceZoom || f.keepLocationVisible && !MapStatsFragment2.isCurrentLocationVisible(f, location)) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A zoom-in uses level 16, as the recording map does.
            f.googleMap.animateCamera(forceZoom ? CameraUpdateFactory.newLatLngZoom(latLng, 16.0f)
                    : CameraUpdateFactory.newLatLng(latLng));
        }
    }
}
