package app.tracklist;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * A track's route as kept in the route cache (TrackMapHolder.ROUTE_CACHE): its points as LatLngs
 * and their bounds, null for a single point.
 */
public final class RouteCacheEntry {
    public final List points;
    public final LatLngBounds bounds;

    public RouteCacheEntry(List points, LatLngBounds bounds) {
        this.points = points;
        this.bounds = bounds;
    }
}
