/*
 * Runnable that centers the StatsRecordingFragment's map on one stored coordinate at zoom 14,
 * moving the camera at once without animation.
 */
package app.callbacks;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public final class MapCameraMover implements Runnable {

    public final double longitude;
    public final double latitude;
    public final StatsRecordingFragment map;

    public MapCameraMover(final StatsRecordingFragment map, final double latitude, final double longitude) {
        super();

        this.map = map;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        final LatLng position = new LatLng(latitude, longitude);
        // googleMap is read without a check, so it must be set before run executes.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14.0F));
    }
}
