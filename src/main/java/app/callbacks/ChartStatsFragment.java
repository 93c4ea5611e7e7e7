/*
 * Draws a live chart of distance or time against elevation and speed for the track being recorded,
 * driven by track events from the host activity's data provider. onResume registers this fragment
 * as a listener and syncs chart options from preferences. onPause unregisters it, and both touch
 * statsSource under the fragment's lock. Updated points are converted by fillStats and buffered in
 * pendingPoints until onRecordingStopped hands them to chartView in one batch and posts a refresh
 * to the UI thread. onRecordingStarted rebuilds statsHelper, clears the buffer and resets the
 * chart, and the event handlers change state only while the fragment is resumed.
 */
package app.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import androidx.fragment.app.Fragment;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.stats.ChartView;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.TrackHolder;

import app.logging.AppLog;
import app.tasks2.TaskRunnable;
import app.tracking.DatabaseTable;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;

import java.util.ArrayList;
import java.util.EnumSet;

public class ChartStatsFragment extends Fragment implements TrackEventListener {

    /**
     * Holds the loaded track's stats.startTime, or -1 when there is no track or no stats.
     * onRecordingStarted builds statsHelper only when this is not -1.
     */
    public long trackId;
    /**
     * Passed to statsHelper with each point. hasTrack replaces it when the caller reports a
     * different count.
     */
    public int maxDataPoints = 20;
    /**
     * Null until onRecordingStarted sees a usable trackId. While it is null, fillStats yields NaN
     * for every value.
     */
    public com.google.android.material.datepicker.d_2 statsHelper;
    /**
     * Set in onResume and cleared in onPause, each time while synchronized on this fragment.
     */
    public TrackDataProvider statsSource;
    /**
     * When false, fillStats converts distance to miles, elevation to feet and speed to mph. It is
     * changed through onLoadingChanged.
     */
    public boolean metricUnits = true;
    /**
     * True plots against distance and false against totalTime. It mirrors the
     * preference_chart_x_axis setting read in onResume.
     */
    public boolean chartByDistance = true;
    /**
     * Index 0 is elevation and index 1 is speed. They are cached so onResume touches chartView
     * only when a preference has changed.
     */
    public final boolean[] seriesEnabled = { true, true };

    // Chart UI components:
    public ZoomControls zoomControls;
    public ChartView chartView;

    /**
     * Padding for the chart container, read from the fragment arguments in onCreate. Bundle.getInt
     * gives 0 for a missing key.
     */
    public int paddingLeft = 0;
    public int paddingRight = 0;
    public int paddingTop = 0;
    public int paddingBottom = 0;

    /**
     * Each entry is {distance, elevation, speed} from onTrackPointUpdated, held until
     * onRecordingStopped moves the batch into chartView.
     */
    public final ArrayList<double[]> pendingPoints = new ArrayList<>();
    /**
     * A single refresh task (mode 0) reused by onResume and onRecordingStopped. Modes 1 and 2 are
     * built per call.
     */
    public final ChartRefreshTask updateChartRunnable = new ChartRefreshTask(this,
            0);

    // Fills v (if given) with distance, elevation and speed of the point in the chart's units.
    public final void fillStats(Trackpoint tp, double[] v) {
        double distance;
        double elevation;
        double speed;

        if (statsHelper != null) {
            statsHelper.a(tp, maxDataPoints);
            TripStatistics stats = statsHelper.b();
            // Distance is scaled from metres to km, so 5000 m gives 5.0. In time mode totalTime is
            // used as is and is never unit-converted.
            distance = chartByDistance ? (stats.totalDistance * 0.001) : stats.totalTime;
            if (!metricUnits) {
                // Km to miles: 5.0 km becomes about 3.107 mi.
                if (chartByDistance) distance *= 0.621371192;
            }
            elevation = statsHelper.e.a();
            if (!metricUnits) {
                // Metres to feet: 100 m becomes about 328.08 ft.
                elevation *= 3.28083989376;
            }
            // 3.6 turns m/s into km/h, and 0.621371192 then gives mph. For example, 10 m/s is 36
            // km/h, or about 22.37 mph.
            speed = statsHelper.h_2.a() * 3.6;
            if (!metricUnits) {
                speed *= 0.621371192;
            }
        } else {
            // Without a helper all three values are NaN rather than zeros.
            speed = elevation = distance = Double.NaN;
        }

        // Callers that pass null still send the point to statsHelper but keep no chart values.
        if (v != null) {
            v[0] = distance;
            v[1] = elevation;
            v[2] = speed;
        }
    }

    @Override
    public final boolean onLoadingChanged(boolean metricUnits) {
        // Acts only when the fragment is resumed and the unit flag actually changes. It returns
        // true only when the change was applied.
        if (isResumed() && this.metricUnits != metricUnits) {
            this.metricUnits = metricUnits;
            chartView.setMetricUnits(metricUnits);
            // The mode 2 refresh is built fresh and posted to the UI thread. It is skipped if the
            // fragment no longer has an activity.
            ChartRefreshTask refreshTask = new ChartRefreshTask(this, 2);
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(refreshTask);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onTrackLoaded(Track track) {
        if (isResumed()) {
            trackId = track != null && track.stats != null ? track.stats.startTime : -1;
        }
    }

    @Override
    public final void onTrackDeleted(int numberOfTracks) {
    }

    @Override
    public final void onTrackSelected(int trackIndex) {
    }

    @Override
    public final void onTrackPointAdded(Trackpoint trackPoint) {
        if (isResumed()) {
            // The point reaches statsHelper, but no chart point is buffered.
            fillStats(trackPoint, null);
        }
    }


    @Override
    public final void onWaypointAdded(Trackpoint trackPoint) {
        if (isResumed()) {
            // As in onTrackPointAdded, the waypoint reaches statsHelper but adds no chart point.
            fillStats(trackPoint, null);
        }
    }

    @Override
    public final void onTrackPointUpdated(Trackpoint trackPoint) {
        if (isResumed()) {
            // A new array is made for each point because pendingPoints keeps the reference.
            double[] v = new double[3];
            fillStats(trackPoint, v);
            pendingPoints.add(v);
        }
    }

    @Override
    public final boolean hasTrack(int numDataPoints) {
        if (isResumed()) {
            // Returns true only when a resumed fragment adopts a new count. An equal count or a
            // non-resumed fragment gives false.
            if (maxDataPoints != numDataPoints) {
                maxDataPoints = numDataPoints;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onRecordingStopped() {
        AppLog.logger.debug(">>>>>>>>>>>>>>>>> onNewTrackPointsDone(), isResumed(): "
                + isResumed() + ", pendingPoints: " + pendingPoints.size(), new Object[0]);
        // When not resumed, pendingPoints is left as is. It is flushed on the next resumed call or
        // cleared by onRecordingStarted.
        if (isResumed()) {
            chartView.addDataPoints(pendingPoints);
            // Cleared so the next batch starts empty and no point is added twice.
            pendingPoints.clear();
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(updateChartRunnable);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            paddingLeft = bundle.getInt("paddingLeft");
            paddingRight = bundle.getInt("paddingRight");
            paddingTop = bundle.getInt("paddingTop");
            paddingBottom = bundle.getInt("paddingBottom");
        }
        // Created once per fragment instance and reused through every onStart and onStop
        // attach-detach cycle.
        chartView = new ChartView(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_chart_stats, container, false);
        zoomControls = (ZoomControls) rootView.findViewById(R.id.f_chart_stats_zoom_controls);
        zoomControls.setOnZoomInClickListener(new ZoomClickListener(this, 0));
        zoomControls.setOnZoomOutClickListener(new ZoomClickListener(this, 1));

        // The zoom listeners are wired, but the controls start hidden.
        zoomControls.setVisibility(View.GONE);

        View container2 = rootView.findViewById(R.id.f_chart_stats_container);
        int paddingLeft = this.paddingLeft;
        int paddingRight = this.paddingRight;
        int paddingTop = this.paddingTop;
        int paddingBottom = this.paddingBottom;
        if (container2 != null) {
            // setPadding takes left, top, right, bottom, which is a different order from the field
            // declarations.
            container2.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        synchronized (this) {
            // Unregisters first so the source stops calling back before the reference is dropped.
            statsSource.unregisterListener(this);
            statsSource = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        synchronized (this) {
            // Throws ClassCastException if the host activity does not implement TrackHolder.
            statsSource = ((TrackHolder) getActivity()).getTrack();
            statsSource.registerListener(this, EnumSet.of(
                    DatabaseTable.TRACKS_TABLE,
                    DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE,
                    DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE,
                    DatabaseTable.PREFERENCE
                    ));
        }

        boolean reDraw = false;
        String x_axis = PreferenceStore.getPreferences(getActivity()).getString(
                "preference_chart_x_axis", "DISTANCE");
        boolean byDistance = "DISTANCE".equals(x_axis);
        // Only a change of axis flips the flag, updates chartView and runs a TaskRunnable on
        // statsSource. The source is null-checked under the lock because onPause may have cleared
        // it.
        if (chartByDistance != byDistance) {
            chartByDistance = !chartByDistance;
            reDraw = true;
            chartView.setChartByDistance(byDistance);
            synchronized (this) {
                if (statsSource != null) {
                    statsSource.execute(new TaskRunnable(2, statsSource, this, false));
                }
            }
        }
        boolean show_elevation = PreferenceStore.getPreferences(getActivity()).getBoolean("preference_chart_show_elevation", true);
        if (seriesEnabled[0] != show_elevation) {
            seriesEnabled[0] = show_elevation;
            chartView.setChartValueSeriesEnabled(0, seriesEnabled[0]);
            reDraw = true;
        }
        boolean show_speed = PreferenceStore.getPreferences(getActivity()).getBoolean("preference_chart_show_speed", true);
        if (seriesEnabled[1] != show_speed) {
            seriesEnabled[1] = show_speed;
            chartView.setChartValueSeriesEnabled(1, seriesEnabled[1]);
            reDraw = true;
        }

        // postInvalidate schedules a redraw without needing to run on the UI thread.
        if (reDraw) {
            chartView.postInvalidate();
        }

        // Runs on every resume, even when no preference changed.
        getActivity().runOnUiThread(updateChartRunnable);
    }

    @Override
    public final void onStart() {
        super.onStart();
        ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.f_chart_stats_view_layout);
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.setMargins(0, 0, 0, 0);
        // chartView outlives start and stop, so it is attached here and must be removed in onStop.
        // Adding a view that still has a parent throws IllegalStateException.
        container.addView(chartView, lp);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ViewGroup container = (ViewGroup) getActivity().findViewById(R.id.f_chart_stats_view_layout);
        container.removeView(chartView);
    }

    @Override
    public final void onRecordingStarted() {
        if (isResumed()) {
            if (trackId != -1) {
                // With trackId -1 the helper stays null and later points chart as NaN.
                statsHelper = new com.google.android.material.datepicker.d_2(trackId);
            } else {
                statsHelper = null;
            }
            pendingPoints.clear();
            chartView.reset();
            ChartRefreshTask refreshTask = new ChartRefreshTask(this, 1);
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(refreshTask);
            }
        }
    }


}
