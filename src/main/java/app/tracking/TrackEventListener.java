package app.tracking;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.model.Trackpoint;

/**
 * Callbacks for track recording and loading events. Track ids are int here, while
 * TrackDataProvider and the recording service hold track ids as long.
 */
public interface TrackEventListener {
    /**
     * Called when a track point was added.
     */
    void onTrackPointAdded(Trackpoint trackpoint);

    /**
     * Called when a track point was updated.
     */
    void onTrackPointUpdated(Trackpoint trackpoint);

    /**
     * Called when a way point was added.
     */
    void onWaypointAdded(Trackpoint waypoint);

    /**
     * Called when the recording of the track was started.
     */
    void onRecordingStarted();

    /**
     * Called when the recording of the track was stopped.
     */
    void onRecordingStopped();

    /**
     * Called when a track was loaded.
     */
    void onTrackLoaded(Track track);

    /**
     * Called when a track was selected.
     */
    void onTrackSelected(int track_id);

    /**
     * Called when a track was deleted.
     */
    void onTrackDeleted(int track_id);

    /**
     * Returns whether the given track is handled.
     */
    boolean hasTrack(int track_id);
    /**
     * Called when the loading state changes.
     */
    boolean onLoadingChanged(boolean value);
}
