/*
 * Shows a statistics page for the track held by a TrackHolder activity. onResume registers the
 * fragment as a TrackEventListener, loads the stored track's statistics, fills every stat view
 * and, while recording, starts a HudUpdateTask that ticks the total time; onPause unregisters and
 * stops that tick. Tracking callbacks store the latest trackpoint under trackpointLock or pass
 * view work to runOnUiThread. tracker is guarded by the fragment's own monitor, which isRecording
 * also takes.
 */
package app.callbacks;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import database.DatabaseProvider;
import app.work.update.ResultDialogs;
import app.tasks2.TaskRunnable;
import app.tracking.DatabaseTable;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.TrackHolder;

import java.util.EnumSet;

public class StatsInfoFragment extends Fragment implements TrackEventListener {

    /**
     * Non-null only between onResume and onPause.
     */
    public TrackDataProvider tracker = null;
    /**
     * Latest point from the add and update callbacks; set to null when recording starts, or by
     * HudUpdateTask when the point fails its staleness or accuracy check.
     */
    public Trackpoint lastTrackpoint = null;
    public final Object trackpointLock = new Object();

    /**
     * Loaded in onResume; it keeps its old value when the track lookup returns null.
     */
    public TripStatistics tripStatistics = null;

    public Handler handler;
    /**
     * Defaults to 200 and is replaced by onTrackSelected; HudUpdateTask drops points whose
     * accuracy is not below it.
     */
    public int accuracyThreshold = 200;
    /**
     * The single repeating tick; posting and removing this same object is what lets onPause and
     * onRecordingStarted stop it.
     */
    public final HudUpdateTask updateTask = new HudUpdateTask(this, 0);

    @Override
    public final void onWaypointAdded(Trackpoint wpt) {
    }

    @Override
    public final void onTrackPointAdded(Trackpoint wpt) {
        synchronized (trackpointLock) {
            lastTrackpoint = wpt;
        }
    }

    @Override
    public final void onTrackPointUpdated(Trackpoint wpt) {
        synchronized (trackpointLock) {
            lastTrackpoint = wpt;
        }
    }

    @Override
    public final void onTrackSelected(int accuracyThreshold) {
        this.accuracyThreshold = accuracyThreshold;
    }

    @Override
    public final void onRecordingStarted() {
        synchronized (trackpointLock) {
            lastTrackpoint = null;
        }
        if (isResumed()) {
            // Starts the time tick for the new recording while the fragment is visible.
            handler.removeCallbacks(updateTask);
            // Removing the callback first keeps one tick chain; without it, a second chain would
            // update the time twice per second.
            handler.post(updateTask);
        }
    }

    @Override
    public final void onRecordingStopped() {
        if (isResumed()) {
            // Option 1 re-validates and shows the last trackpoint on the UI thread.
            getActivity().runOnUiThread(new HudUpdateTask(this, 1));
        }
    }

    @Override
    public final boolean onLoadingChanged(boolean done) {
        if (isResumed()) {
            // Option 2 redraws all statistics while resumed; the method returns true whatever done
            // is.
            getActivity().runOnUiThread(new HudUpdateTask(this, 2));
        }
        return true;
    }

    @Override
    public final void onTrackLoaded(final Track track) {
        if (isResumed()) {
            // Hands the loaded track to TaskRunnable with code 6 on the UI thread.
            getActivity().runOnUiThread(new TaskRunnable(6, this, track, false));
        }
    }

    @Override
    public final boolean hasTrack(int trackId) {
        // Returns false for every track id.
        return false;
    }

    @Override
    public final void onTrackDeleted(int trackId) {

    }

    @Override 
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This handler must exist before onResume posts to it and onPause clears it.
        handler = new Handler();
    }
 
     @Override 
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.f_info_stats, container, false);        
         return view;
     }

    @Override
    public final void onPause() {
        super.onPause();
        synchronized (this) {
            // Needs the tracker set in onResume.
            tracker.unregisterListener(this);
            tracker = null;
        }         
        handler.removeCallbacks(updateTask);
    }
     
    @Override
    public final void onResume() {
        super.onResume();
        synchronized (this) {
            // The host activity must implement TrackHolder; the returned provider's
            // selectedTrackId picks the stored track below.
            tracker = ((TrackHolder) getActivity()).getTrack();
            tracker.registerListener(this, EnumSet.of(DatabaseTable.TRACKS_TABLE, DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE,
                    DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE, DatabaseTable.PREFERENCE));
        }
        final Track track = DatabaseProvider.getProviderUtils(getContext()).getTrackById(tracker.selectedTrackId);
        if (track != null) {
            tripStatistics = track.stats;
        }

        updateStatsViews(getActivity());
        // Starts the tick only if already recording; onRecordingStarted covers a recording that
        // begins later.
        if (isRecording()) {
            handler.post(updateTask);
        }
    }
    
    /**
     * Synchronized with the tracker writes; returns false when no tracker is registered.
     */
    public final synchronized boolean isRecording() {
        return (tracker != null && tracker.isRecording());
    }
    
    /**
     * Writes distance, time, speed, grade and elevation values plus trackpoint info. Views are
     * looked up across the whole activity, so this layout must be attached. Missing statistics are
     * passed on as NaN for the doubles and -1 for the times.
     */
    public final void updateStatsViews(FragmentActivity activity) {
        TripStatistics tripStatistics = this.tripStatistics;

        boolean metricUnits = PreferenceStore.isMetricUnits(activity);

        double totalDistance = tripStatistics == null ? Double.NaN : tripStatistics.totalDistance;
        View subview = activity.findViewById(R.id.stats_distance);
        ResultDialogs.setDistanceValue(activity, subview, totalDistance, metricUnits, activity.getString(R.string.ic_total_distance));

        long totalTime = tripStatistics == null ? -1L : tripStatistics.totalTime;
        ResultDialogs.setTotalTimeValue(activity, activity.findViewById(R.id.stats_total_time), totalTime, activity.getString(R.string.ic_total_time));

        long movingTime = tripStatistics == null ? -1L : tripStatistics.movingTime;
        ResultDialogs.setMovingTimeValue(activity, activity.findViewById(R.id.stats_moving_time), movingTime);

        double avgSpeed = tripStatistics == null ? Double.NaN : tripStatistics.getAverageSpeed();
        ResultDialogs.setSpeedValue(activity, activity.findViewById(R.id.stats_average_speed), R.string.average_speed_label, avgSpeed, metricUnits);

        double maxSpeed = tripStatistics == null ? Double.NaN : tripStatistics.maxSpeed;
        ResultDialogs.setSpeedValue(activity, activity.findViewById(R.id.stats_max_speed), R.string.max_speed_label, maxSpeed, metricUnits);

        double avgMovingSpeed = tripStatistics == null ? Double.NaN : tripStatistics.getAverageMovingSpeed();
        ResultDialogs.setSpeedValue(activity, activity.findViewById(R.id.stats_average_moving_speed), R.string.average_moving_speed_label, avgMovingSpeed, metricUnits);

        // The grade block is shown on every call, even without statistics.
        activity.findViewById(R.id.stats_grade_container).setVisibility(View.VISIBLE);

        double minGrade = tripStatistics == null ? Double.NaN : tripStatistics.gradeExtremities.min;
        double maxGrade = tripStatistics == null ? Double.NaN : tripStatistics.gradeExtremities.max;

        ResultDialogs.setGradeValue(activity, activity.findViewById(R.id.stats_grade_min), R.string.min_grade_label, minGrade);
        ResultDialogs.setGradeValue(activity, activity.findViewById(R.id.stats_grade_max), R.string.max_grade_label, maxGrade);

        double gain = tripStatistics == null ? Double.NaN : tripStatistics.totalElevationGain;
        double lowestElevation = tripStatistics == null ? Double.NaN : tripStatistics.elevationExtremities.min;
        double highestElevation = tripStatistics == null ? Double.NaN : tripStatistics.elevationExtremities.max;

        ResultDialogs.setElevationValue(activity, activity.findViewById(R.id.stats_elevation_gain), 
                R.string.elevation_gain_label, gain, metricUnits);
        ResultDialogs.setElevationValue(activity, activity.findViewById(R.id.stats_elevation_min), R.string.min_elevation_label, lowestElevation, metricUnits);
        ResultDialogs.setElevationValue(activity, activity.findViewById(R.id.stats_elevation_max), R.string.max_elevation_label, highestElevation, metricUnits);

        ResultDialogs.updateTrackpointInfo(activity, activity, lastTrackpoint, isRecording());
    }
}
