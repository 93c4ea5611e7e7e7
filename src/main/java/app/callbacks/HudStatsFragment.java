/*
 * Shows a head-up statistics screen for the track held by the hosting StatsActivity3. While that
 * track is recording, the stats container is visible; otherwise an info panel with a title and a
 * prompt fades in through a swap animation. onResume registers the fragment as a
 * TrackEventListener on the activity's statsManager, loads the stored track's statistics, fills
 * the views and switches the window to fullscreen. onPause unregisters, stops the ticker and
 * leaves fullscreen. Listener callbacks only store the latest trackpoint under trackpointLock or
 * hand view work to runOnUiThread, and tracker is guarded by the fragment's own monitor, which
 * isSelectedTrackRecording also takes.
 */
package app.callbacks;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import database.DatabaseProvider;
import app.work.update.ResultDialogs;
import app.lambdas.DeferredTask;
import logging.AppLog;
import app.tasks2.TaskRunnable;
import app.tracking.DatabaseTable;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.EnumSet;

public class HudStatsFragment extends Fragment implements TrackEventListener {

    /**
     * Bound in onCreateView and rebound when onConfigurationChanged re-inflates the layout; each
     * title and subtitle pair always receives the same text in initView.
     */
    public TextView titleTextView;
    public TextView title2TextView;
    public TextView subtitleTextView;
    public TextView subtitle2TextView;

    /**
     * Set in onResume and cleared in onPause, both under synchronized(this); it is null between
     * those calls, so isSelectedTrackRecording reports false while paused.
     */
    public TrackDataProvider tracker = null;
    /**
     * Newest point from onTrackPointAdded or onTrackPointUpdated, reset to null by
     * onRecordingStarted; every access goes through trackpointLock.
     */
    public Trackpoint lastTrackpoint = null;
    public final Object trackpointLock = new Object();

    /**
     * Statistics of the stored track as loaded in onResume; it keeps its previous value when the
     * lookup returns null.
     */
    public TripStatistics tripStatistics = null;

    public Handler handler;
    /**
     * Starts at 200 and is replaced by each onTrackSelected call.
     */
    public int accuracyThreshold = 200;

    public View statsContainer;
    public View statsInfoContainer;
    /**
     * Posted on handler in onResume only when the selected track is recording, and removed in
     * onPause.
     */
    public final TrackStatsTicker updateTask = new TrackStatsTicker(this, 0);
    /**
     * Set true on each resume and configuration change; initView fills and animates the info panel
     * only while this is true and the track is not recording.
     */
    public boolean firstOpen;
    /**
     * Guards the delayed DeferredTask so that a later onResume does not post another while this
     * stays true.
     */
    public boolean hudScheduled = false;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        AppLog.logger.log("onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // onPause and onResume both use this handler, and the lifecycle calls onActivityCreated
        // before them.
        handler = new Handler();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        AppLog.logger.log("onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        // Clear animation and cancel ongoing transitions
        if (statsInfoContainer != null) {
            // Stops the fade sequence on the old container before its views are removed below.
            statsInfoContainer.clearAnimation();
            statsInfoContainer.animate().cancel();
        }

        // Makes initView refill the info-panel text and replay its animation for the new layout.
        firstOpen = true;

        // Recreate the layout
        ViewGroup rootView = (ViewGroup) getView();
        rootView.removeAllViewsInLayout();

        // Re-inflate and rebuild
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Calling onCreateView again rebinds every view field to the new layout, so the later
        // initView and updateView write to the visible views; getView() must be a ViewGroup for
        // the cast above.
        View newView = onCreateView(inflater, rootView, null);
        rootView.addView(newView);

        rootView.removeAllViews();
        rootView.addView(newView);

        FragmentActivity activity = getActivity();
        // initView runs before updateView, so container visibility is settled before the values
        // are filled in.
        initView();
        updateView(activity);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logger.log("onCreateView()");
        // attachToRoot is false; the caller adds the returned view, as onConfigurationChanged does
        // with addView.
        View view = inflater.inflate(R.layout.f_hud_info_stats, container, false);

        statsContainer = view.findViewById(R.id.hud_stats_parent_container);
        statsInfoContainer = view.findViewById(R.id.hud_stats_info_parent_container);
        titleTextView = view.findViewById(R.id.hud_stats_title);
        title2TextView = view.findViewById(R.id.hud_stats_title2);
        subtitleTextView = view.findViewById(R.id.hud_stats_subtitle);
        subtitle2TextView = view.findViewById(R.id.hud_stats_subtitle2);

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Check if container is valid before cancelling its animation
        if (statsInfoContainer != null) {
            statsInfoContainer.clearAnimation();
            statsInfoContainer.animate().cancel();
        }

        synchronized (this) {
            // Needs the tracker set in onResume; clearing it makes isSelectedTrackRecording return
            // false for any callback still arriving.
            tracker.unregisterListener(this);
            tracker = null;
        }
        // Stops the repeating ticker so it does not run against a paused fragment.
        handler.removeCallbacks(updateTask);
        Window window = getActivity().getWindow();
        // Reverses the fullscreen flags set in onResume.
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The host must be a StatsActivity3, or this cast throws.
        StatsActivity3 activity = ((StatsActivity3) requireActivity());
        activity.setStatsBackground(false);
    }

    @Override
    public final void onResume() {
        AppLog.logger.log("onResume()");
        super.onResume();
        firstOpen = true;
        synchronized (this) {
            // Registers for the track table, both sampled trackpoint tables and preferences, under
            // the fragment's monitor, the same one isSelectedTrackRecording takes.
            tracker = ((StatsActivity3) getActivity()).statsManager;
            tracker.registerListener(this, EnumSet.of(DatabaseTable.TRACKS_TABLE, DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE,
                    DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE, DatabaseTable.PREFERENCE));
        }
        // Looks the track up by the provider's current id; if none exists, the previous
        // tripStatistics (null at first) is shown.
        final Track track = DatabaseProvider.getProviderUtils(getContext()).getTrackById(tracker.getTrackId());
        if (track != null) {
            tripStatistics = track.stats;
        }

        FragmentActivity activity = getActivity();
        initView();
        updateView(activity);
        // The ticker starts only for a recording track; otherwise the values stay as loaded.
        if (isSelectedTrackRecording()) {
            handler.post(updateTask);
        }

        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        StatsActivity3 activity3 = ((StatsActivity3) requireActivity());
        activity3.setStatsBackground(true);

        if (!hudScheduled) {
            hudScheduled = true;
            // Runs DeferredTask with code 7, 200 ms after this resume, on a new Handler for the
            // current thread.
            new Handler().postDelayed(new DeferredTask(this, 7), 200);
        }

        FirebaseManager firebaseManager = FirebaseManager.getInstance(getContext());
        // Reports the screen view under the name activity_hud together with this class's simple
        // name.
        firebaseManager.logScreenView("activity_hud", HudStatsFragment.class.getSimpleName());
    }

    /**
     * Chooses what the fragment shows. While recording, it shows the stats container. Otherwise,
     * when firstOpen is set, it fills and fades the info panel, and without firstOpen it shows the
     * stats container. All texts come from string resources; in portrait every space becomes a
     * line break, so "a b" is shown as "a" above "b".
     */
    public final void initView() {
        AppLog.logger.log("initView()");
        AppLog.logger.log("isSelectedTrackRecording(): " + isSelectedTrackRecording());
        AppLog.logger.log("firstOpen: " + firstOpen);
        boolean isRecording = isSelectedTrackRecording();
        if (isRecording) {
            statsContainer.setVisibility(View.VISIBLE);
            statsInfoContainer.setVisibility(View.GONE);
            return;
        }

        // At this point is not recording, set text anyway
        if (firstOpen) {
            if (isPortrait()) {
                String title = getString(R.string.head_up_display2).replace(" ", "\n");
                titleTextView.setText(title);
                title2TextView.setText(title);
            } else {
                String title = getString(R.string.head_up_display2);
                titleTextView.setText(title);
                title2TextView.setText(title);
            }
            AppLog.logger.log("titleTextView.getText().toString(): " + titleTextView.getText().toString());
            boolean isDrivingModeOn;
            synchronized (this) {
                // The subtitle follows AppUtils.isRecording over the stored preferences, not the
                // tracker: true picks start_driving and false picks start_recording.
                isDrivingModeOn = AppUtils.isRecording(PreferenceStore.getPreferences(getContext()));
            }

            if (isDrivingModeOn) {
                String driving;
                if (isPortrait()) {
                    driving = getString(R.string.start_driving).replace(" ", "\n");
                } else {
                    driving = getString(R.string.start_driving);
                }
                subtitleTextView.setText(driving);
                subtitle2TextView.setText(driving);

            } else {
                String recording;
                if (isPortrait()) {
                    recording = getString(R.string.start_recording).replace(" ", "\n");
                } else {
                    recording = getString(R.string.start_recording);
                }
                subtitleTextView.setText(recording);
                subtitle2TextView.setText(recording);
            }

            // The info panel takes the place of the stats container before the animation starts.
            statsContainer.setVisibility(View.GONE);
            statsInfoContainer.setVisibility(View.VISIBLE);

            View animatedView = statsInfoContainer;
            AppLog.logger.log("animateInfoView()");
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.an_fade_in);
            fadeInAnimation.setAnimationListener(new EmptyAnimationListener());
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.an_fade_out2);
            // The fade-out plays first; its SwapViewAnimationListener receives the view and the
            // fade-in animation, which itself carries only an EmptyAnimationListener.
            fadeOutAnimation.setAnimationListener(new SwapViewAnimationListener(this, animatedView, fadeInAnimation));

            animatedView.startAnimation(fadeOutAnimation);

        } else {
            // When not recording and firstOpen is false, the stats container is shown with no
            // prompt text.
            statsContainer.setVisibility(View.VISIBLE);
            statsInfoContainer.setVisibility(View.GONE);
        }
    }

    public final boolean isPortrait() {
        Configuration configuration = getResources().getConfiguration();
        // Only ORIENTATION_PORTRAIT counts; landscape, square or undefined orientations take the
        // single-line texts.
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        AppLog.logger.log("isOrientationPortrait(): " + isPortrait);
        return isPortrait;
    }

    public final synchronized boolean isSelectedTrackRecording() {
        return (tracker != null && tracker.isRecording());
    }

    @Override
    public final void onRecordingStopped() {
        // Skipped unless resumed; the ticker with code 1 then runs on the UI thread.
        if (isResumed()) {
            getActivity().runOnUiThread(new TrackStatsTicker(this, 1));
        }
    }

    @Override
    public final void onRecordingStarted() {
        // Drops the previous recording's point so that it is not shown for the new recording.
        synchronized (trackpointLock) {
            lastTrackpoint = null;
        }
    }

    @Override
    public final void onWaypointAdded(Trackpoint trackpoint) {
    }

    @Override
    public final void onTrackPointAdded(Trackpoint trackpoint) {
        synchronized (trackpointLock) {
            lastTrackpoint = trackpoint;
        }
    }

    @Override
    public final void onTrackPointUpdated(Trackpoint trackPoint) {
        synchronized (trackpointLock) {
            lastTrackpoint = trackPoint;
        }
    }

    @Override
    public final void onTrackSelected(int accuracyThreshold) {
        this.accuracyThreshold = accuracyThreshold;
    }

    @Override
    public final boolean onLoadingChanged(boolean done) {
        // The refresh with code 2 is queued only while resumed, and the method returns true
        // whatever done is.
        if (isResumed()) {
            getActivity().runOnUiThread(new TrackStatsTicker(this, 2));
        }
        return true;
    }

    @Override
    public final void onTrackLoaded(final Track track) {
        if (isResumed()) {
            // Hands the loaded track to TaskRunnable with code 5 on the UI thread.
            getActivity().runOnUiThread(new TaskRunnable(5, this, track, false));
        }
    }

    @Override
    public final void onTrackDeleted(int trackId) {

    }

    @Override
    public final boolean hasTrack(int trackId) {
        return false;
    }

    /**
     * Fills the distance, total-time and location-status views inside statsContainer from
     * tripStatistics and the latest trackpoint. Missing statistics are passed as a NaN distance
     * and a total time of -1.
     */
    public final void updateView(FragmentActivity activity) {
        AppLog.logger.log("EEEEEE updateView()");
        AppLog.logger.log("activity: " + activity);

        View fragmentView = statsContainer;
        // A local copy, so both reads below use one statistics object even if onResume replaces
        // the field meanwhile.
        TripStatistics tripStatistics = this.tripStatistics;
        AppLog.logger.log("setHudTripStatisticsValues()");

        // The unit choice is read from preferences on every call.
        boolean metricUnits = PreferenceStore.isMetricUnits(activity);

        double totalDistance = tripStatistics == null ? Double.NaN : tripStatistics.totalDistance;

        // Setting up  Distance
        View subview = ResultDialogs.findValueView(activity, fragmentView, R.id.hud_stats_distance);
        AppLog.logger.log("subview: " + subview);
        ResultDialogs.setDistanceValue(activity, subview, totalDistance, metricUnits, activity.getString(R.string.ic_total_distance));

        // Setting up Total time
        long totalTime = tripStatistics == null ? -1L : tripStatistics.totalTime;
        subview = ResultDialogs.findValueView(activity, fragmentView, R.id.hud_stats_total_time);
        ResultDialogs.setTotalTimeValue(activity, subview, totalTime, activity.getString(R.string.ic_total_time));

        Trackpoint trackpoint;
        synchronized (trackpointLock) {
            // A snapshot is taken under the lock; showLocationStatus then works on this copy
            // without holding it.
            trackpoint = lastTrackpoint;
        }
        ResultDialogs.showLocationStatus(activity, activity, statsContainer, trackpoint, isSelectedTrackRecording());
    }
}
