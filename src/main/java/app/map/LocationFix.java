package app.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * A LocationFix captures a meaningful subset of the data in a Location,
 * expressing the value as a LatLng.
 */
public final class LocationFix {
    public final boolean
                  valid;       // if location coordinates are valid
    public final LatLng
                  latLng;

    /**
     * This is a placeholder fix that is never valid and has a null latLng. Callers must check
     * valid before reading latLng.
     */
    public LocationFix() {
        valid = false;
        latLng = null;
    }

    public
    LocationFix(Location location) {
        // Bounds are inclusive. For example, latitude 90.0 is accepted, while 90.5 makes the fix
        // invalid and leaves latLng null.
        valid = Math.abs(location.getLatitude()) <= 90 &&
                Math.abs(location.getLongitude()) <= 180;
        latLng = valid ? new LatLng(
                location.getLatitude(), location.getLongitude()) : null;
        if (location.hasSpeed()) {
            location.getSpeed();
        }
    }
}
