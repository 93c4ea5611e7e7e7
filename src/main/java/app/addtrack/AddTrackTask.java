/*
 * Runnable that applies a computed track to AddTrackActivity. It marks the activity as started
 * when at least two points came back, then replaces the UI state with a TrackStateUpdater built
 * from all captured values. For a track with a positive carId, it then queues a LoadTrackTask on
 * the activity executor.
 */
package app.addtrack;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.maps.model.LatLng;
import com.synovia.mycartracks.ui.activity.AddTrackActivity;

import java.util.List;

public final class AddTrackTask implements Runnable {

    public final AddTrackActivity activity;
    /**
     * Declared as Object but set only from the List constructor argument; run casts it back to
     * List.
     */
    public final Object points;
    public final Track track;
    public final LatLng startPoint;
    public final LatLng endPoint;
    public final long startTime;
    public final List segments;
    public final int pointCount;
    public final int flags;

    public AddTrackTask(AddTrackActivity activity, List points, Track track, LatLng startPoint, LatLng endPoint, long startTime, List segments, int pointCount, int flags) {
        this.activity = activity;
        this.points = points;
        this.track = track;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startTime = startTime;
        this.segments = segments;
        this.pointCount = pointCount;
        this.flags = flags;
    }

    @Override
    public final void run() {
        int defaultFlag = AddTrackActivity.DEFAULT_FLAG;
        AddTrackActivity activity = this.activity;
        List pointList = (List) this.points;
        // Two points is the minimum: 2 or more sets started to true, while 1 or 0 sets it to
        // false. A null list throws here.
        activity.started = pointList.size() >= 2;
        Track track = this.track;
        // The state update is requested before the follow-up load is queued below.
        activity.updateState(new TrackStateUpdater(track, this.startPoint, this.endPoint, this.startTime, pointList, this.segments, this.pointCount, this.flags));
        // Only a positive track.carId queues a LoadTrackTask on the activity executor. Zero or a
        // negative value ends the run here.
        long linkedId = track.carId;
        if (linkedId > 0) {
            activity.executor.execute(new LoadTrackTask(activity, linkedId, 0));
        }
    }
}
