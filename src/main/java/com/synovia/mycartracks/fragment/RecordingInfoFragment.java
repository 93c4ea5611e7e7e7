/*
 * Shows the distance of the trip being recorded in a panel that opens RecordFrameViewer when
 * tapped. The track store is fetched on each resume, and only a positive stored recording track id
 * triggers work. In that case it copies the track's statistics, renders the distance with
 * updateDistance, loads the track in the controller, subscribes to table events and posts
 * recordingTask. Changes to the recording-track or auto-tracking preference repeat that path, or
 * unsubscribe and stop recordingTask when the id is gone. onPause removes every registration and
 * post made on resume.
 */
package com.synovia.mycartracks.fragment;

import tracking.TrackDataManager;
import app.tracking.TrackEventListener;
import app.tracking.DatabaseTable;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.RecordingInfoTicker;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.RecordFrameViewer;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.AppUtils;

import app.tasks2.TaskRunnable;

import logging.AppLog;
import logging.Logger;

import java.util.EnumSet;

import app.work.update.ResultDialogs;
import provider.TrackStore;
import database.DatabaseProvider;

/**
 * Shows recording details of the recorded trip (distance travelled etc.)
 */
public class RecordingInfoFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, TrackEventListener {

    /**
     * Set in onActivityCreated. onResume reads it without a null check after the guarded
     * registration, so that callback must come first.
     */
    public SharedPreferences preferences = null;
    public final Handler handler = new Handler();
    public TextView networkStatusView = null;
    public TextView gpsStatusView = null;
    public ConnectivityManager connectivityManager = null;
    /**
     * Assigned on every resume, not at creation. onSharedPreferenceChanged depends on that, and it
     * holds because the listener is only registered in onResume.
     */
    public TrackStore trackStore = null;
    /**
     * Taken from the track's K member. It stays null, and the distance is NaN, until a matching
     * track row is found.
     */
    public TripStatistics tripStatistics = null;
    public View rootView = null;
    public TrackDataManager trackingController = null;

    /**
     * Three tickers, each with this fragment and its own integer. The first two run from each
     * resume, and recordingTask only while a positive recording id is stored.
     */
    public final RecordingInfoTicker statusUpdateTask = new RecordingInfoTicker(this, 0);
    public final RecordingInfoTicker gpsUpdateTask = new RecordingInfoTicker(this, 1);
    public final RecordingInfoTicker recordingTask = new RecordingInfoTicker(this, 2);

    /**
     * Synchronized on this, like the unregister blocks in onPause and onSharedPreferenceChanged,
     * so registering and unregistering this fragment never interleave.
     */
    public final synchronized void subscribeToTables() {
        EnumSet<DatabaseTable> tables = EnumSet.of(DatabaseTable.TRACKS_TABLE, DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE, DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE, DatabaseTable.PREFERENCE);
        this.trackingController.registerListener(this, tables);
    }

    /**
     * Passes tripStatistics.w, or NaN when no statistics are loaded, to
     * ResultDialogs.showDistance. The unit system comes from preferences, and the view comes from
     * rootView, so onCreateView must have run.
     */
    public final void updateDistance() {
        boolean metricUnits = PreferenceStore.isMetricUnits(getActivity());
        double distance = this.tripStatistics == null
                ? Double.NaN : this.tripStatistics.w;

        ResultDialogs.showDistance(getContext(), rootView.findViewById(R.id.f_recording_info_distance), distance, metricUnits, null);
    }

    @Override
    public void onRecordingStarted() {
    }

    @Override
    public void onRecordingStopped() {
    }

    @Override
    public boolean onLoadingChanged(boolean isLoading) {
        return false;
    }

    @Override
    public void onTrackSelected(int selected) {
    }

    @Override
    public boolean hasTrack(int trackId) {
        return false;
    }

    @Override
    public void onTrackLoaded(Track track) {
        // Posts the update to the UI thread only while resumed; when paused, getActivity() could
        // be null.
        if (isResumed()) {
            getActivity().runOnUiThread(new TaskRunnable(8, this, track, false));
        }
    }

    @Override
    public void onTrackDeleted(int trackId) {
    }

    @Override
    public void onTrackPointAdded(Trackpoint tp) {
    }

    @Override
    public void onTrackPointUpdated(Trackpoint tp) {
    }

    @Override
    public void onWaypointAdded(Trackpoint wp) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE, and "connectivity" below is
        // Context.CONNECTIVITY_SERVICE. onStart follows this callback, so trackingController
        // exists before start().
        this.preferences = getActivity().getSharedPreferences("com.synovia.mycartracks", 0);
        FragmentActivity ctx = getActivity();
        this.connectivityManager = (ConnectivityManager) ctx.getSystemService("connectivity");
        this.trackingController = TrackDataManager.getInstance(ctx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.f_recording_info, container, false);
        TextView recordingTxt = (TextView) this.rootView.findViewById(R.id.f_recording_info_recording_status);
        // The label blinks from view creation on, not only while resumed.
        recordingTxt.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.an_blinking));

        this.networkStatusView = (TextView) this.rootView.findViewById(R.id.f_recording_info_network_status);
        this.gpsStatusView = (TextView) this.rootView.findViewById(R.id.f_recording_info_gps_status);

        View parent = rootView.findViewById(R.id.f_recording_info_parent);
        parent.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(),RecordFrameViewer.class);
            startActivity(intent);
        });

        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.handler.post(this.statusUpdateTask);
        this.handler.post(this.gpsUpdateTask);
        SharedPreferences sp = this.preferences;
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }
        // The -1 default means no recording, so any id of 0 or below leaves the panel without
        // loading, subscribing or ticking.
        long recordingTrackId = this.preferences.getLong(getString(R.string.recording_track_key), -1L);
        this.preferences.getBoolean("preference_auto_tracking_enabled",false);
        this.trackStore = DatabaseProvider.getTrackStore(getActivity());
        if (recordingTrackId > 0) {
            Track track = this.trackStore.getTrackById(recordingTrackId);
            // A missing row keeps the earlier statistics on screen.
            if (track != null) {
                this.tripStatistics = track.K;
            }
            getActivity();
            updateDistance();
            this.trackingController.loadTrack(recordingTrackId);
            subscribeToTables();
            this.handler.post(this.recordingTask);
        }
    }

    /**
     * Removes each ticker and listener that onResume added, so no callback reaches a paused
     * fragment.
     */
    @Override
    public void onPause() {
        this.handler.removeCallbacks(this.statusUpdateTask);
        this.handler.removeCallbacks(this.gpsUpdateTask);
        SharedPreferences sp = this.preferences;
        if (sp != null) {
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onPause();
        // Same lock as subscribeToTables.
        synchronized (this) {
            this.trackingController.unregisterListener(this);
        }
        this.handler.removeCallbacks(this.recordingTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.trackingController.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.trackingController.stop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The listener can fire after detach, when getString would throw, so the event is logged
        // and dropped.
        if (getActivity() == null) {
            AppLog.logger.i("Not attached to activity, after shared preferences listener unregistered.", new Object[0]);
            return;
        }
        if (key.equals("preference_auto_tracking_enabled") || key.equals(getString(R.string.recording_track_key))) {
            long recordingTrackId = sharedPreferences.getLong(getString(R.string.recording_track_key), -1L);
            boolean autoTrackingEnabled = sharedPreferences.getBoolean("preference_auto_tracking_enabled", false);
            String autoRecordingAction = AppUtils.getAutoRecordingAction(sharedPreferences);
            Logger logger = AppLog.logger;
            logger.log("recordingTrackId: " + recordingTrackId, new Object[0]);
            logger.log("autoTrackingEnabled: " + autoTrackingEnabled, new Object[0]);
            logger.log("autoRecordingAction: " + autoRecordingAction, new Object[0]);
            if (autoTrackingEnabled && recordingTrackId <= 0 && (autoRecordingAction.equals("move") || autoRecordingAction.equals("charger") || autoRecordingAction.equals("bluetooth"))) {
            }

            // Unlike onResume, a missing id actively unsubscribes and stops recordingTask, because
            // a recording may have just ended.
            if (recordingTrackId > 0) {
                Track track = this.trackStore.getTrackById(recordingTrackId);
                if (track != null) {
                    this.tripStatistics = track.K;
                }
                getActivity();
                updateDistance();
                this.trackingController.loadTrack(recordingTrackId);
                subscribeToTables();
                this.handler.post(this.recordingTask);
            } else {
                synchronized (this) {
                    this.trackingController.unregisterListener(this);
                }
                this.handler.removeCallbacks(this.recordingTask);
            }
        }
    }

}
