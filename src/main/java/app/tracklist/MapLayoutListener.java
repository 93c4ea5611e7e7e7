/*
 * Defers a zoom to one track until the map view's next global layout pass. The constructor
 * captures the map, the bounds, the points and the values that identify a track request.
 * onGlobalLayout detaches the listener, asks KmlWriter.isSameSession whether those captured values
 * still match, and only on a match hands them all to controller.zoomToTrack.
 */
package app.tracklist;

import android.view.ViewTreeObserver;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;
import app.kml.KmlWriter;
import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class MapLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public final KmlWriter controller;
    public final long timestamp;
    public final MapView mapView;
    public final GoogleMap mapCallback;
    public final int sourceIndex;
    public final long trackId;
    public final Object trackSource;
    public final TrackRangeValue startMarker;
    public final TrackRangeValue endMarker;
    /**
     * onGlobalLayout removes whatever listener sits in slot 0, so the caller must fill this
     * one-element array before the first layout pass happens.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener[] layoutListeners;
    public final LatLngBounds bounds;
    public final List trackPoints;

    public MapLayoutListener(KmlWriter controller, MapView mapView,
            ViewTreeObserver.OnGlobalLayoutListener[] layoutListeners,
            int sourceIndex, long trackId, Object trackSource,
            TrackRangeValue startMarker, TrackRangeValue endMarker,
            long timestamp, GoogleMap mapCallback,
            LatLngBounds bounds, List trackPoints) {
        this.controller = controller;
        this.mapView = mapView;
        this.layoutListeners = layoutListeners;
        this.sourceIndex = sourceIndex;
        this.trackId = trackId;
        this.trackSource = trackSource;
        this.startMarker = startMarker;
        this.endMarker = endMarker;
        this.timestamp = timestamp;
        this.mapCallback = mapCallback;
        this.bounds = bounds;
        this.trackPoints = trackPoints;
    }

    @Override
    public void onGlobalLayout() {
        MapView mapView = this.mapView;
        // One-shot listener: detach before acting on the first layout pass.
        ViewTreeObserver observer = mapView.getViewTreeObserver();
        // The isAlive check guards the removal, because removing from a dead ViewTreeObserver
        // throws IllegalStateException; the session check below runs whether or not the removal
        // happened.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this.layoutListeners[0]);
        }
        int sourceIndex = this.sourceIndex;
        long trackId = this.trackId;
        Object trackSource = this.trackSource;
        TrackRangeValue startMarker = this.startMarker;
        TrackRangeValue endMarker = this.endMarker;
        long timestamp = this.timestamp;
        // The six captured values are checked again here, so a request that no longer matches does
        // nothing; on a match zoomToTrack is called with its final flag always true.
        if (KmlWriter.isSameSession(
                sourceIndex, trackId, trackSource, startMarker, endMarker,
                timestamp)) {
            this.controller.zoomToTrack(
                    mapView, this.mapCallback, this.bounds, this.trackPoints,
                    sourceIndex, trackId, trackSource, startMarker, endMarker,
                    timestamp, true);
        }
    }

}
