/*
 * Finishes an asynchronous map load for a TrackMapHolder. The callback carries the request number,
 * track id and version captured when the load began. When the map is ready it installs the map,
 * resets rendered state, applies the map type and draws the track, but only if the holder still
 * shows that track.
 */
package app.tracklist;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import provider.Track2;

public final class MapLoadCallback implements OnMapReadyCallback {
    public final TrackMapHolder owner;
    public final int sequence;
    public final long trackId;
    public final long revision;
    public final Track2 track;

    public MapLoadCallback(TrackMapHolder trackMapHolder, int i, long j, long j2, Track2 track2) {
        this.owner = trackMapHolder;
        this.sequence = i;
        this.trackId = j;
        this.revision = j2;
        this.track = track2;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        TrackMapHolder tracksViewHolder = this.owner;
        int requestId = this.sequence;
        long trackId = this.trackId;
        long snapshotVersion = this.revision;
        Track2 track = this.track;
        boolean isCurrentRequest = requestId == tracksViewHolder.requestCounter.get() && trackId == tracksViewHolder.boundTrackId && snapshotVersion == tracksViewHolder.version;
        boolean isSameTrackState = trackId == tracksViewHolder.boundTrackId && snapshotVersion == tracksViewHolder.version;
        // In effect the map is used whenever the track id and version still match, since the first
        // test implies the second. The draw then uses the holder's current counter and version.
        if (isCurrentRequest || isSameTrackState) {
            tracksViewHolder.googleMap = map;
            tracksViewHolder.resetRenderedState();
            tracksViewHolder.applyMapType();
            tracksViewHolder.drawTrack(track, tracksViewHolder.requestCounter.get(), tracksViewHolder.version, true);
        }
    }
}
