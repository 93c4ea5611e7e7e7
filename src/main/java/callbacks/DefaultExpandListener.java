package callbacks;

import com.google.android.gms.maps.GoogleMap;
import com.synovia.mycartracks.fragment.MapStatsFragment2;

/**
 * Camera listener of the stats map: when the user moves the map so that the current location is
 * off screen, following stops until the my-location button turns it on again.
 */
public final class DefaultExpandListener implements GoogleMap.OnCameraMoveListener {

    public final MapStatsFragment2 fragment;

    public DefaultExpandListener(MapStatsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraMove() {
        MapStatsFragment2 f = fragment;
        if (f.isResumed() && f.keepLocationVisible && f.lastLocation != null
                && !MapStatsFragment2.isCurrentLocationVisible(f, f.lastLocation)) {
            f.keepLocationVisible = false;
        }
    }
}
