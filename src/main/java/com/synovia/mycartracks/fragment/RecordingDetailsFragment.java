/*
 * Displays statistics of the trip being recorded in a card and keeps them current while the
 * fragment is resumed. onActivityCreated obtains the preferences, track store and tracking
 * controller that every later lifecycle method uses, so it must run first. On resume, and whenever
 * the recording-track or auto-tracking preference changes, refreshTrack picks a track, copies its
 * stats into tripStatistics and renders them through updateStatistics. For a live recording it
 * also loads the track, subscribes to table events and posts recordingTask. onPause undoes those
 * registrations and posts, while onStart and onStop start and stop the controller.
 */
package com.synovia.mycartracks.fragment;

import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;
import app.tracking.DatabaseTable;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.RecordingDetailsTicker;
import app.callbacks.ActionClickListener;
import app.callbacks.CardFragment;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.AppUtils;

import app.tasks2.TaskRunnable;

import logging.AppLog;
import logging.Logger;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;

import app.work.update.ResultDialogs;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import database.DatabaseProvider;

/**
 * Shows recording details of the recorded trip (running average of speed, distance travelled etc.)
 */
public class RecordingDetailsFragment extends CardFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, TrackEventListener {

    /**
     * Assigned in onActivityCreated and null before it, which is why the listener calls in
     * onResume and onPause check it.
     */
    public SharedPreferences preferences = null;
    /**
     * Built with no Looper argument, so it runs posts on the thread that constructs the fragment;
     * all three tickers go through it and are removed from it in onPause.
     */
    public final Handler handler = new Handler();
    public TextView networkStatusView = null;
    public TextView gpsStatusView = null;
    public ConnectivityManager connectivityManager = null;
    public ImageView recordingImage = null;
    public MyTracksProviderUtilsImpl trackStore = null;
    /**
     * Stats of the track on screen; null until a track row is found, and updateStatistics renders
     * placeholder values while it is null.
     */
    public TripStatistics tripStatistics = null;
    public View rootView = null;
    public TrackDataProvider trackingController = null;

    /**
     * Each ticker gets this fragment and its own integer. The first two are posted on every
     * resume; recordingTask is posted only when a positive recording track id is stored.
     */
    public final RecordingDetailsTicker statusUpdateTask = new RecordingDetailsTicker(this, 0);
    public final RecordingDetailsTicker gpsUpdateTask = new RecordingDetailsTicker(this, 1);
    public final RecordingDetailsTicker recordingTask = new RecordingDetailsTicker(this, 2);

    /**
     * Uses the stored recording track id if it is positive, otherwise the newest stored track.
     * Only the recording case loads the track into the controller, subscribes and starts
     * recordingTask; the fallback just shows a finished trip's figures. Example: with the
     * preference unset the default -1 fails the check, so a latest track with id 12 is shown
     * without loading or ticking.
     */
    public final void refreshTrack() {
        long trackId = this.preferences.getLong(getString(R.string.recording_track_key), -1);
        if (trackId > 0) {
            Track track = this.trackStore.getTrackById(trackId);
            // A missing row leaves tripStatistics at its earlier value, so the previous figures
            // stay on screen.
            if (track != null) {
                this.tripStatistics = track.stats;
            }
            getActivity();
            updateStatistics();
            this.trackingController.loadTrack(trackId);
            subscribeToTables();
            // Paired with removeCallbacks in onPause and in the preference listener when the
            // recording id goes away.
            this.handler.post(this.recordingTask);
            return;
        }
        Track latestTrack = this.trackStore.getLatestTrack();
        // -1 marks an empty store, which ends the method without touching the view.
        long trackId2 = latestTrack != null ? latestTrack.id : -1L;
        if (trackId2 > 0) {
            Track track2 = this.trackStore.getTrackById(trackId2);
            if (track2 != null) {
                this.tripStatistics = track2.stats;
            }
            getActivity();
            updateStatistics();
        }
    }

    /**
     * Listens for changes to the tracks table, both sampled track-point tables and preferences. It
     * is synchronized on this, like the unregister blocks in onPause and
     * onSharedPreferenceChanged, so a register and an unregister on this fragment never
     * interleave.
     */
    public final synchronized void subscribeToTables() {
        EnumSet<DatabaseTable> tables = EnumSet.of(DatabaseTable.TRACKS_TABLE, DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE, DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE, DatabaseTable.PREFERENCE);
        this.trackingController.registerListener(this, tables);
    }

    /**
     * Writes distance, average speed, moving time and start time into views found under rootView,
     * so onCreateView must have run. With no statistics it passes sentinels: NaN distance, -1 for
     * speed, time and start.
     */
    public final void updateStatistics() {
        boolean metricUnits = PreferenceStore.isMetricUnits(getActivity());
        double distance = this.tripStatistics == null
                ? Double.NaN : this.tripStatistics.totalDistance;
        long movingTime = this.tripStatistics == null
                ? -1L : this.tripStatistics.totalTime;
        double averageSpeed = this.tripStatistics == null
                ? -1 : this.tripStatistics.getAverageSpeed();
        long startTime = this.tripStatistics == null
                ? -1L : this.tripStatistics.startTime;

        ResultDialogs.setDistanceValue(getContext(),rootView.findViewById(R.id.f_recording_info_distance), distance, metricUnits, null);
        ResultDialogs.setSpeedValue(getContext(),rootView.findViewById(R.id.f_recording_info_speed),
                R.string.avg_speed, averageSpeed, metricUnits, null);
        ResultDialogs.setTotalTimeValue(getContext(),rootView.findViewById(R.id.f_recording_info_time), movingTime, null);
        TextView startTimeTextView = (TextView) rootView.findViewById(R.id.f_recording_details_start_time);
        // -1 is the no-stats sentinel from above; any other value, 0 included, is formatted as a
        // short date and time in the default locale.
        if (startTime != -1) {
            Date d = new Date(startTime);
            startTimeTextView.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(d));
        } else {
            startTimeTextView.setText("-");
        }
    }

    /**
     * The recording and track-point callbacks do nothing; this card is refreshed only by
     * onTrackLoaded and by preference changes.
     */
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

    /**
     * Hands the update to the UI thread with runOnUiThread. The isResumed check drops it while
     * paused, when getActivity() could also be null.
     */
    @Override
    public void onTrackLoaded(Track track) {
        if (isResumed())
            getActivity().runOnUiThread(new TaskRunnable(7,this, track, false));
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

    /**
     * Keeps rootView, recordingImage and both status views in fields, because updateStatistics,
     * onResume and onPause reach the views through them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.f_recording_details2, container, false);
        initCardVisibility2(this.rootView);
        Context ctxItem = requireContext();

        TextView listName = (TextView) rootView.findViewById(R.id.f_recording_details_title);
        this.recordingImage = (ImageView) this.rootView.findViewById(R.id.f_recording_details_recording);

        View moreImg = rootView.findViewById(R.id.f_recording_details_more);
        moreImg.setOnClickListener(new ActionClickListener(0,this,ctxItem));

        Button show = (Button) rootView.findViewById(R.id.a_recording_details_show);
        show.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), StatsActivity3.class);
            intent.putExtra(getString(R.string.track_id_broadcast_extra), -1);
            startActivity(intent);
        });

        this.networkStatusView = (TextView) this.rootView.findViewById(R.id.f_recording_info_network_status);
        this.gpsStatusView = (TextView) this.rootView.findViewById(R.id.f_recording_info_gps_status);

        rootView.findViewById(R.id.f_recording_details_parent);
        rootView.findViewById(R.id.f_recording_details_card);

        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE. Fragments get onActivityCreated before onStart, so
        // trackingController is set before start() is called.
        this.preferences = getActivity().getSharedPreferences("com.synovia.mycartracks", 0);
        this.trackStore = DatabaseProvider.getProviderUtils(getActivity());
        Context ctx = getActivity();
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        this.connectivityManager = (ConnectivityManager) ctx.getSystemService("connectivity");
        this.trackingController = TrackDataProvider.getInstance(ctx);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.handler.post(this.statusUpdateTask);
        this.handler.post(this.gpsUpdateTask);
        this.recordingImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.an_recording_blinking));
        SharedPreferences sp = this.preferences;
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }
        /** Check for tracks */
        setCardVisible2(this.preferences != null && this.preferences.getLong(getString(R.string.recording_track_key), -1) > 0);
        refreshTrack();
    }

    /**
     * Mirrors onResume: removes each ticker and listener added there so none reaches the fragment
     * while paused, then stops the blinking animation.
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
        // Locked on this to match subscribeToTables.
        synchronized (this) {
            this.trackingController.unregisterListener(this);
        }
        this.handler.removeCallbacks(this.recordingTask);
        this.recordingImage.clearAnimation();
    }

    @Override
    public void onStart() {
        // The controller runs from start to stop, while this fragment's listener registration only
        // runs from resume to pause.
        super.onStart();
        this.trackingController.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.trackingController.stop();
    }

    /**
     * Acts only on the auto-tracking and recording-track keys. With a positive recording id it
     * copies that track's stats, loads it, subscribes and posts recordingTask; otherwise it
     * unsubscribes and removes that ticker. refreshTrack then redraws the figures, falling back to
     * the latest track when no id is set.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Without an activity, getString would throw IllegalStateException, so the event is logged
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
            // Card visibility uses the same positive-id rule as onResume.
            boolean trackRecidExist = this.preferences != null &&
                    this.preferences.getLong(getString(R.string.recording_track_key), -1) > 0;
            setCardVisible2(trackRecidExist);
            if (trackRecidExist) {
                Track track = this.trackStore.getTrackById(recordingTrackId);
                if (track != null) {
                    this.tripStatistics = track.stats;
                }
                this.trackingController.loadTrack(recordingTrackId);
                subscribeToTables();
                this.handler.post(this.recordingTask);
            } else {
                synchronized (this) {
                    this.trackingController.unregisterListener(this);
                }
                this.handler.removeCallbacks(this.recordingTask);
            }
            refreshTrack();
        }
    }

}
