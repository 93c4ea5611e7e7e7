/*
 * Carries a list of tracks and a LatLngBounds together in two final fields as one value.
 */
package app.tracklist;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public final class TrackBoundsData {
    public final List tracks;
    public final LatLngBounds bounds;

    public TrackBoundsData(List list, LatLngBounds bounds) {
        this.tracks = list;
        this.bounds = bounds;
    }
}
