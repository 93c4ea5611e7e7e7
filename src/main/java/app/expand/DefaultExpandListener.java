package app.expand;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map click listener of the track statistics screen (kind 26, the only kind its caller creates).
 * Its map is a preview: a click on it is taken here and does nothing, so the map's own click
 * handling (which in lite mode opens the Maps app) does not run.
 */
public final class DefaultExpandListener implements GoogleMap.OnMapClickListener {
    public final int kind;

    public DefaultExpandListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onMapClick(LatLng point) {
    }
}
