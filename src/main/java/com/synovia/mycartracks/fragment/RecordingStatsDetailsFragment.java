/*
 * Shows the driving stats card, with month and year mileage, saved amounts and the last finished
 * track on a small map preview that cannot be touched. Loading runs as StatsLoadTask jobs: mode 0
 * runs on a two-thread executor from loadTracks, and mode 1 is posted to the main-thread handler
 * by scheduleUpdate. The map arrives asynchronously. onResume either reuses googleMap or asks the
 * MapView for one, and both paths end in applyMapType followed by scheduleUpdate. A
 * shared-preferences listener is registered only between onResume and onPause, and it reacts to
 * the car color key and the recording track key.
 */
package com.synovia.mycartracks.fragment;

import app.callbacks.CardFragment;
import app.callbacks.CheckRowClickListener;
import app.callbacks.StatsLoadTask;
import app.callbacks.StatsMenuClickListener;
import app.callbacks.StatsMenuClickListener2;
import app.lambdas.StringFormatter;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.tasks.TaskRunnable2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.TrackCategoryInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

import logging.AppLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import database.DatabaseProvider;

public class RecordingStatsDetailsFragment extends CardFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener, OnMapReadyCallback {

    /**
     * Gap between the immediate reload and the delayed refreshRunnable after the recording track
     * changes: 1000 ms, one second.
     */
    private static final int RECORDING_REFRESH_MS = 1000;

    /**
     * Two worker threads for loadTracks, shut down in onDestroy. Because the field is final it
     * cannot be replaced, and execute on a shut-down executor throws RejectedExecutionException.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Opened in onCreate from the private "com.synovia.mycartracks" file. The null checks in
     * getLastTrack2, onPause and onResume cover use before that point.
     */
    public SharedPreferences preferences;

    public TextView monthMileageCount;

    public TextView lastTrackStartTime;

    public TextView lastTrackDuration;

    public GoogleMap googleMap;

    public MapView mapView;

    public MyTracksProviderUtilsImpl trackStore;

    public TextView monthSavedText;

    public TextView lastSavedText;

    /**
     * A null cachedCarColor together with cachedColorValue at Integer.MIN_VALUE mark the car color
     * cache as empty, and onSharedPreferenceChanged resets both to these markers.
     */
    public Long cachedCarColor;
    public int cachedColorValue = Integer.MIN_VALUE;

    /**
     * Debounce flag for scheduleUpdate. While it is true, further calls post nothing.
     */
    public boolean updateScheduled;

    public View lastTrackMenu;

    public TextView lastTrackMileageCategory;

    public View lastTrackMoreDetails;

    public View lastTrackMapThumbnail;

    public View lastTrackSavedLayout;

    public View monthTrackSavedLayout;

    /**
     * Main-looper handler created in onCreate, so the delayed StatsLoadTask and refreshRunnable
     * run on the UI thread.
     */
    public Handler handler;

    /**
     * Posted RECORDING_REFRESH_MS after a recording track change, following the immediate
     * loadTracks call.
     */
    public final TaskRunnable2 refreshRunnable = new TaskRunnable2(this, 19);

    public TextView yearSavedText;

    public TextView yearMileageCount;

    public TextView yearDrives;

    public TextView monthMileageCountText;
    public TextView lastTrackCarText;
    public TrackCategoryInfoView lastTrackCategoryInfo;
    /** lastTrackCategoryInfo and lastTrackMapThumbnail under the names the stats tasks use. */
    public TrackCategoryInfoView lastCategory;
    public View lastMapThumb;
    public CircleImageView lastTrackCarImage;
    public View rootView;
    public View yearTrackSavedLayout;

    /**
     * Freezes the preview map into a static picture by turning off its gestures, controls and
     * location layer, then styles it from the map_type_key preference.
     */
    public final void applyMapType() {
        // Settings of the last track preview map.
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.setMyLocationEnabled(false);

        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);

        // The UI settings above are applied before this attach check, so a detached fragment still
        // gets its gestures disabled but no style.
        int mapTypeIndex = this.preferences.getInt(getString(R.string.map_type_key), 5);
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded())
            return;
        // Values 1 to 3 clear any custom style and pass the value to setMapType. Value 4 loads the
        // dark style and keeps the current map type. Value 5, the default when the key is unset,
        // and any other value load the silver style. Example: a stored 2 clears the style and
        // calls setMapType(2).
        switch (mapTypeIndex) {
            case 1:
                googleMap.setMapStyle(null);
                googleMap.setMapType(1);
                break;
            case 2:
                googleMap.setMapStyle(null);
                googleMap.setMapType(2);
                break;
            case 3:
                googleMap.setMapStyle(null);
                googleMap.setMapType(3);
                break;
            case 4:
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.dark_style));
                break;
            default:
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.silver_style));
        }
    }

    /**
     * Runs a mode-0 StatsLoadTask off the main thread. It is called on every resume and on every
     * recording track change.
     */
    public final void loadTracks() {
        StatsLoadTask bgTask = new StatsLoadTask(this, 0);
        executor.execute(bgTask);
    }

    /**
     * Posts a mode-1 StatsLoadTask 250 ms later. Repeated calls collapse into a single post for as
     * long as updateScheduled stays true.
     */
    public final void scheduleUpdate() {
        // Skip if an update is already scheduled.
        if (this.updateScheduled)
            return;
        this.updateScheduled = true;
        this.handler.postDelayed(new StatsLoadTask(this, 1), 250);
    }

    // Returns the newest track that is not being recorded.
    public final Track getLastTrack2() {
        // Returns null when detached or before onCreate has opened the preferences, so callers
        // must handle a null track.
        if (getContext() == null || preferences == null)
            return null;
        // Falls back to -1 when the key is absent.
        long recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1);
        // Two tracks are enough because only one id is excluded. With recordingTrackId 42 and
        // tracks [42, 41], the loop skips 42 and returns 41. With [41, 40], it returns 41 at once.
        ArrayList<Track> tracks = trackStore.getLatestTracks(2);
        if (tracks != null) {
            for (Track track : tracks)
            {
                if ((track != null) && (track.id != recordingTrackId)) {
                    AppLog.logger.debug("getLastTrack() returning trackId=%d (recording=%d)", track.id, recordingTrackId);
                    return track;
                }
            }
        }
        // Reached when the list is null or empty, or when every entry is either null or the
        // recording track.
        AppLog.logger.log("getLastTrack() no non-recording track found. recordingTrackId=%d", recordingTrackId);
        return null;
    }

    @Override
    public final void onMapReady(GoogleMap mapController) {
        // The map is stored even when the fragment is no longer added. Only the styling and the
        // update are skipped then.
        this.googleMap = mapController;
        if (!isAdded()) {
            return;
        }
        applyMapType();
        scheduleUpdate();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        preferences = getContext().getSharedPreferences("com.synovia.mycartracks",
                Context.MODE_PRIVATE);
        // trackStore is fetched once here and then used by getLastTrack2 for its lookups.
        trackStore = DatabaseProvider.get(getContext());

        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_recording_stats_details, container, false);

        initCardVisibility2(rootView);

        View statsCardView =
                rootView.findViewById(R.id.f_recording_stats_details_parent);
        statsCardView.setOnClickListener(new CheckRowClickListener(0));

        monthMileageCount = (TextView) rootView.findViewById(R.id.a_recording_stats_details_month_mileage_distance);
        monthMileageCountText = (TextView) rootView.findViewById(R.id.a_recording_stats_details_month_drives);

        // The month menu and more buttons share one listener class, told apart by mode 0 and mode
        // 1. The year buttons below use StatsMenuClickListener in the same way.
        rootView.findViewById(R.id.a_recording_stats_details_month_mileage_menu)
                .setOnClickListener(new StatsMenuClickListener2(this, 0));
        rootView.findViewById(R.id.a_recording_stats_details_month_mileage_more)
                .setOnClickListener(new StatsMenuClickListener2(this, 1));

        lastTrackMenu = rootView.findViewById(R.id.a_recording_stats_details_last_menu);
        lastTrackCarText
                = (TextView) rootView.findViewById(R.id.a_recording_stats_details_last_car);
        lastTrackCategoryInfo = (TrackCategoryInfoView) rootView
                .findViewById(R.id.a_recording_stats_details_last_category);
        lastTrackCarImage = (CircleImageView)
                rootView.findViewById(R.id.a_recording_stats_details_last_car_image);
        lastTrackDuration =
                (TextView) rootView.findViewById(R.id.a_recording_stats_details_last_total_time);
        lastTrackStartTime
                = (TextView) rootView.findViewById(R.id.a_recording_stats_details_last_start_time);
        lastTrackMileageCategory = (TextView) rootView.findViewById(R.id.a_recording_stats_details_last_distance);
        TextView lastTrackAddress = (TextView) rootView.findViewById(R.id.a_recording_stats_details_last_address_from_to);
        lastTrackMoreDetails = rootView.findViewById(R.id.a_recording_stats_details_last_more);

        mapView = (MapView) rootView.findViewById(R.id.a_recording_stats_details_last_map);
        lastTrackMapThumbnail = rootView.findViewById(R.id.a_recording_stats_details_last_map_thumb);
        // Both names refer to the same view objects, so a change made through either name affects
        // the same widget.
        lastCategory = lastTrackCategoryInfo;
        lastMapThumb = lastTrackMapThumbnail;

        CircularProgressIndicator mapProgressIndicator = (CircularProgressIndicator)
                rootView.findViewById(R.id.f_recording_stats_details_map_indicator);


        // MapView needs onCreate before the onResume, onPause, onLowMemory and onDestroy calls
        // that this fragment forwards from its own lifecycle.
        mapView.onCreate(savedInstanceState);
        // A map from an earlier view belongs to that view's MapView; request a new one.
        googleMap = null;

        monthSavedText = (TextView) rootView.findViewById(R.id.a_recording_stats_details_month_saved);
        monthTrackSavedLayout
                = rootView.findViewById(R.id.a_recording_stats_details_month_saved_parent);

        lastSavedText = (TextView) rootView.findViewById(R.id.a_recording_stats_details_last_saved);
        lastTrackSavedLayout
                = rootView.findViewById(R.id.a_recording_stats_details_last_saved_parent);

        yearMileageCount = (TextView) rootView.findViewById(R.id.a_recording_stats_details_year_mileage_distance);
        yearDrives = (TextView) rootView.findViewById(R.id.a_recording_stats_details_year_drives);
        yearSavedText = (TextView) rootView.findViewById(R.id.a_recording_stats_details_year_saved);
        yearTrackSavedLayout
                = rootView.findViewById(R.id.a_recording_stats_details_year_saved_parent);

        View yearMenu = rootView.findViewById(R.id.a_recording_stats_details_year_mileage_menu);
        // Unlike the month buttons, the year menu and more buttons are null-checked before wiring,
        // so a layout without them still inflates.
        if (yearMenu != null) {
            yearMenu
                    .setOnClickListener(new StatsMenuClickListener(this, 0));
        }

        View yearMore = rootView.findViewById(R.id.a_recording_stats_details_year_mileage_more);
        if (yearMore != null) {
            yearMore.setOnClickListener(new StatsMenuClickListener(this, 1));
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // After shutdown, queued loads still finish but no new ones are accepted.
        executor.shutdown();
    }

    @Override
    public final void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public final void onPause() {
        super.onPause();

        mapView.onPause();

        // Changes made while paused trigger nothing. onResume registers the listener again and
        // reloads everything anyway.
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        // If a map is already held, it is restyled and refreshed directly. Otherwise getMapAsync
        // leads to onMapReady, which performs the same two steps once the map is ready.
        mapView.onResume();
        if (googleMap != null) {
            applyMapType();
            scheduleUpdate();
        } else {
            mapView.getMapAsync(this);
        }

        // Runs on every resume, whatever the map state.
        loadTracks();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppLog.logger.log("onSharedPreferenceChanged()");
        // Guards against callbacks that arrive while detached.
        if (getActivity() == null) {
            AppLog.logger.warn("Not attached to activity, after shared preferences listener unregistered.");
            return;
        }

        // Android passes a null key when the preferences are cleared, and nothing is updated in
        // that case.
        if (key != null) {
            if ("preference_track_path_car_color".equals(key)) {
                // Resets the car color cache to its empty markers before scheduling a redraw.
                this.cachedCarColor = null;
                cachedColorValue = Integer.MIN_VALUE;
                scheduleUpdate();
                return;
            }
            if (key.equals(getString(R.string.recording_track_key))) {
                // Read only for the log line below.
                long recordingTrackId
                        = sharedPreferences.getLong(getString(R.string.recording_track_key), -1);
                AppLog.logger.log(StringFormatter.format("recordingTrackId: ", recordingTrackId));
                // Recording track changed, let's update the stats.
                loadTracks();
                // Reloads at once, then once more one second later through refreshRunnable.
                handler.postDelayed(refreshRunnable, RECORDING_REFRESH_MS);
            }
        }
    }
}
