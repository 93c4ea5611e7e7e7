/*
 * Shows live statistics for the drive being recorded in a sliding panel over a map fragment, and
 * shows driving-assistant alerts as map markers and stacked cards. Track data comes from a shared
 * TrackDataProvider, which is started and stopped in onStart/onStop and listened to between
 * onResume and onPause; each refresh goes through updateStats. Trackpoint callbacks fill
 * lastTrackpoint and a short recent list, both guarded by recentTrackpointsLock, and the sensor
 * section reads them. EventBus events on the main thread deliver match results, which redraw the
 * alert markers, plus show-alert and distance-change requests that find an alert by uuid through
 * JSON stored in each marker's waypoint description. Shared preferences set the accuracy and the
 * recording and selected track ids; when a recording track differs from the selected one, the
 * activity selects it and restarts itself.
 */
package com.synovia.mycartracks.activity;

import app.tasks.EmptyEntry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.StatsRecordingFragment;
import app.callbacks.HudStatsFragment;
import app.callbacks.DispatchClickListener;

import app.tracking2.TrackingAsyncTask;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;
import app.tracking.DatabaseTable;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.map.TrackOverlay;
import app.geofence.GeofenceHelper;
import listeners.RateGroupFunction;
import listeners.SwipeAlertCardView;
import app.ui.listeners.StatsPanelListener;
import app.ui.listeners.PanelCollapseClickListener;
import app.ui.listeners.ClickDispatcher;
import app.work.update.ResultDialogs;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.Marker;
import app.location.BaseProxy;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.GoogleMap;
import database.DatabaseProvider;
import json.JsonConverter;
import logging.AppLog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import matching.MatchTrackResult;
import events.ChangeDistanceEvent;
import events.ShowAlertEvent;
import events.MatchTrackEvent;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.content.Waypoint;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AlertCardView;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.model.TrackpointSensor;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.RangeTracker;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;
import com.synovia.mycartracks.support.drivingassistant.MatchTrackData;
import com.synovia.mycartracks.support.TrackHolder;
import com.synovia.mycartracks.support.BoundedLinkedList;
import com.synovia.mycartracks.support.AppUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the statistics of the current drive together with a map.
 */
public class StatsActivity3 extends FragmentActivity
		implements TrackHolder, SharedPreferences.OnSharedPreferenceChangeListener,
		TrackEventListener {

	public final static int NONE = 0;

	/**
	 * Track to show, or -1 for none; it is read from the selected-track preference in
	 * applyPreferences and returned by getTrackId.
	 */
	public long selectedTrackId = -1L;
	/**
	 * Id of the track being recorded; -1 means nothing is recording, and applyPreferences compares
	 * against -1 to detect when a recording stops.
	 */
	public long recordingTrackId = -1L;
	public TripStatistics tripStatistics;
	/**
	 * Written by the trackpoint callbacks and cleared when a recording starts; every read and
	 * write holds recentTrackpointsLock because listener callbacks and UI code both touch it.
	 */
	public Trackpoint lastTrackpoint = null;
	/**
	 * Created with a bound of 5 and filled in arrival order; updateRuuviTagSensors reads from its
	 * tail.
	 */
	public final BoundedLinkedList<Trackpoint> recentTrackpoints = new BoundedLinkedList<>(5);
	public final Object recentTrackpointsLock = new Object();

	public StatsRecordingFragment mapFragment;
	public Toolbar mToolbar;

	/**
	 * Defaults to 200; it is overwritten from the preference in applyPreferences and by
	 * onTrackSelected.
	 */
	public int minRequiredAccuracy = 200;
	public TrackDataProvider statsManager;

	public Handler handler;
	public SharedPreferences preferences;

	public CoordinatorLayout cardParent;
	/**
	 * Alerts produced by the last processMatchData call; each one becomes a waypoint marker.
	 */
	public ArrayList<MatchTrackAlert> matchAlerts;
	public final HashSet alertUuidHistory = new HashSet<String>();

	/**
	 * Posted to the handler in onResume only while recording. It is removed in onPause, when
	 * recording stops, and just before each post, so at most one copy is queued.
	 */
	public final RateGroupFunction updateRunnable = new RateGroupFunction(this, 0);


	/**
	 * Handed to the map fragment as its stats host in onCreate.
	 */
	public final MyTracksProviderUtilsImpl mapListener = new MyTracksProviderUtilsImpl(this, 26);
	public SlidingUpPanelLayout slidingPanel;
	/**
	 * Last non-empty sensor list that was looked up; it is kept when a later lookup returns
	 * nothing, so the display does not fall back to dashes.
	 */
	public ArrayList<TrackpointSensor> sensors;

	/**
	 * Builds the toolbar, the sliding stats panel and the map fragment, loads preferences, and
	 * colours the toolbar for the stored map type; live data only starts flowing later in onStart
	 * and onResume.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MainTheme_NoActionBar);

		setContentView(R.layout.a_stats3);
		setTitle(R.string.stats);

		mToolbar = findViewById(R.id.a_stats_toolbar);

		if (mToolbar != null) {

			mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
			mToolbar.setNavigationOnClickListener(new DispatchClickListener(this, 13));

			mToolbar.getMenu().clear();
			mToolbar.inflateMenu(R.menu.stats_menu2);
			mToolbar.setTitle(R.string.current_drive);
		}

		getWindow().setStatusBarColor(Color.BLACK);

		statsManager = TrackDataProvider.getInstance(this);

		handler = new Handler();

		// Calling applyPreferences with a null key loads every watched key once before the change
		// listener is registered; the listener is removed in onDestroy.
		preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
		if (preferences != null) {

			applyPreferences(preferences, null);
			preferences.registerOnSharedPreferenceChangeListener(this);
		}

		// Forces the panel's drag view to sit with no top margin, whatever the layout declared.
		View v = findViewById(R.id.dragView);
		ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		vlp.topMargin = 0;
		v.setLayoutParams(vlp);

		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingPanel.addPanelSlideListener(new StatsPanelListener(this));
		slidingPanel.setFadeOnClickListener(new PanelCollapseClickListener(this));


		// The anchor is a fraction of the longer screen side. For a 1080x2400 screen, height
		// becomes 2400; 289dp is about 795px at density 2.75, so the panel anchors near 0.33 of
		// the height.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		int height = size.y;
		height = (height > size.x) ? height : size.x;
		int firstVisiblePanelHeight = AppUtils.dpToPx(289, this);

		float anchorPoint = (float) firstVisiblePanelHeight / height;

		slidingPanel.setAnchorPoint(anchorPoint);
		AppLog.LOG.i("FFFFFFFFFFFFFFF screenHeight: " + height
				+ " firstVisiblePanelHeight: " + firstVisiblePanelHeight);
		AppLog.LOG.i("FFFFFFFFFFFFFFF anchorPoint: " + anchorPoint);

		// The panel always opens collapsed; onBackPressed returns it here from the expanded or
		// anchored state.
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

		Button btnFollow = (Button) findViewById(R.id.follow);
		btnFollow.setText(Html.fromHtml(getString(R.string.account)));
		btnFollow.setMovementMethod(LinkMovementMethod.getInstance());
		btnFollow.setOnClickListener(new ClickDispatcher(this, 2));

		cardParent = findViewById(R.id.a_stats3_card_parent);

		View mapContainer = findViewById(R.id.a_stats3_map);

		// The map fragment receives its bottom padding (94dp in pixels) through the
		// "paddingBottom" argument, and it is added under the tag "mapStatsFragment".
		mapFragment = new StatsRecordingFragment();
		Bundle bundle = new Bundle();
		int paddingBottomPixels = AppUtils.dpToPx(94, this);
		bundle.putInt("paddingBottom", paddingBottomPixels);
		mapFragment.setArguments(bundle);
		mapFragment.setStatsHost(mapListener);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(mapContainer.getId(), mapFragment, "mapStatsFragment");
		transaction.commit();

		LinearLayout statsContentLayout = findViewById(R.id.a_stats3_content);

		// Uses 5 as the map type when none is stored; the value only selects the toolbar colour
		// here.
		int mapType = preferences.getInt(getString(R.string.map_type_key), 5);
		AppLog.LOG.i("XXXXXXXXXXXXX mapType: " + mapType);
		setToolbarColorForMapType(mapType);
	}

	@Override
	public final void onDestroy() {
		AppLog.LOG.i("MyTracksMap.onDestroy");
		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Pairs with onResume: it stops provider callbacks and the periodic update, so nothing
	 * refreshes views while the activity is paused.
	 */
	@Override
	public final void onPause() {
		super.onPause();

		synchronized (this) {
			statsManager.unregisterListener(this);
		}

		handler.removeCallbacks(updateRunnable);
	}

	@Override
	public final void onResume() {
		super.onResume();

		AppLog.LOG.i("MapStatsActivity.onResume()");

		// Re-reads every watched key; this may finish and restart the activity if a recording
		// track has to be selected.
		applyPreferences(preferences, null);

		// Loads the selected track, then reads its stats from the database using the provider's
		// track id; if no track is found, the previous tripStatistics stay and are redrawn.
		statsManager.loadTrack(selectedTrackId);

		Track track =
				DatabaseProvider.getInstance(getApplicationContext()).getTrackById(statsManager.getTrackId());
		if (track != null) {
			tripStatistics = track.stats;
		}

		updateStats(tripStatistics);

		handler.removeCallbacks(updateRunnable);

		// The periodic refresh is only started for a live recording; a finished track is drawn
		// once by the updateStats call above.
		if (isRecording()) {
			synchronized (this) {
			}

			handler.post(updateRunnable);
		}

		// The listener is registered for track, sampled-in and sampled-out point and preference
		// changes, and is removed again in onPause.
		synchronized (this) {
			statsManager.registerListener(this, EnumSet.of(
					DatabaseTable.TRACKS_TABLE,
					DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE,
					DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE,
					DatabaseTable.PREFERENCE));
		}

		if (AppUtils.isKeepScreenOn(preferences)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// The "hudVisible" extra survives restarts through the intent; the tag check stops a
		// second HUD fragment being stacked when the activity resumes with one already attached.
		boolean hudVisible = getIntent().getBooleanExtra("hudVisible", false);
		AppLog.LOG.i("SSSSSSSSSSSSSSSSSSSSS hudVisible: " + hudVisible);
		if (hudVisible && getSupportFragmentManager().findFragmentByTag("hudInfoStats") == null) {
			showHudInfoStats();
		}

		FirebaseManager mgr = FirebaseManager.getInstance(this);
		mgr.logScreenView("activity_" + "stats", "StatsActivity3");
	}

	@Override
	public final void onStart() {
		super.onStart();
		statsManager.start();
		EventBus.getDefault().register(this);
	}

	@Override
	public final void onStop() {
		super.onStop();
		statsManager.stop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		AppLog.LOG.i("onSharedPreferenceChanged: " + key);
		if (key != null) {
			applyPreferences(preferences, key);
		}
	}

	/**
	 * With a null key every watched value is reloaded; otherwise only the matching one is. For
	 * example, if recordingTrackId goes from 12 to -1, the periodic update is cancelled and the
	 * stats are redrawn once as final values.
	 */
	public final void applyPreferences(SharedPreferences preferences, String key) {

		if (key == null || key.equals(getString(R.string.min_required_accuracy_key))) {
			minRequiredAccuracy = preferences.getInt(getString(R.string.min_required_accuracy_key), 200);
		}
		if (key == null || key.equals(getString(R.string.recording_track_key))) {
			boolean wasRecording = this.recordingTrackId != -1L;
			this.recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
			boolean isRecording = this.recordingTrackId != -1L;
			if (wasRecording && !isRecording) {
				handler.removeCallbacks(updateRunnable);
				updateStats(tripStatistics);
			}
		}
		if (key == null || key.equals(getString(R.string.selected_track_key))) {
			selectedTrackId = preferences.getLong(getString(R.string.selected_track_key), -1L);
		}

		// Runs after any key is applied. If recording track 7 is active while track 3 is selected,
		// track 7 becomes the selected track and the activity finishes and restarts with the same
		// intent.
		if (this.recordingTrackId != -1L && this.selectedTrackId != this.recordingTrackId) {
			AppUtils.setSelectedTrackId(this.recordingTrackId, preferences);
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	/**
	 * Provider callbacks may arrive off the UI thread, so the work is posted with runOnUiThread;
	 * the method always reports true.
	 */
	@Override
	public final boolean onLoadingChanged(boolean isLoading) {
		runOnUiThread(new RateGroupFunction(this, 2));
		return true;
	}

	@Override
	public final void onTrackLoaded(Track track) {
		runOnUiThread(new androidx.appcompat.app.u_2(22, this, track));
	}

	@Override
	public final void onTrackDeleted(int trackId) {
		runOnUiThread(new EmptyEntry(trackId, 6, this));
	}

	/**
	 * The "finishOnBack" extra closes the activity at once. Otherwise, with a back stack such as
	 * the HUD fragment, an expanded or anchored panel is collapsed first, and only the next back
	 * press pops the stack.
	 */
	@Override
	public final void onBackPressed() {
		if (getIntent().getBooleanExtra("finishOnBack", false)) {

			finish();

		} else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
					|| slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

			} else {
				// Clearing the extra stops onResume from adding the HUD fragment again after it
				// has been popped.
				getIntent().removeExtra("hudVisible");
				super.onBackPressed();
			}
		} else {
			finish();
		}
	}

	@Override
	public final TrackDataProvider getTrack() {
		return statsManager;
	}

	@Override
	public final long getTrackId() {
		return selectedTrackId;
	}

	@Override
	public final boolean hasTrack(int trackId) {
		return false;
	}

	@Override
	public final void onTrackSelected(int optimumAccuracy) {
		minRequiredAccuracy = optimumAccuracy;
	}

	/**
	 * A new recording starts with no previous points, so the sensor lookup cannot pick a point
	 * from an earlier drive.
	 */
	@Override
	public final void onRecordingStarted() {
		synchronized (recentTrackpointsLock) {
			lastTrackpoint = null;
			recentTrackpoints.clear();
		}
	}

	@Override
	public final void onRecordingStopped() {
		runOnUiThread(new RateGroupFunction(this, 1));
	}

	@Override
	public final void onWaypointAdded(Trackpoint point) {

	}


	/**
	 * With wait set, the stats area turns black. Otherwise it uses the theme's
	 * colorSurfaceContainer: an inline integer value is taken as ARGB, a reference is looked up as
	 * a colour resource, and white is used if the attribute does not resolve. The method does
	 * nothing if the view is absent.
	 */
	public final void setStatsBackground(boolean wait) {
		View statsLayoutParent = findViewById(R.id.a_stats_layout_parent);
		if (statsLayoutParent == null) {
			return;
		}

		if (wait) {
			statsLayoutParent.setBackgroundColor(Color.BLACK);
		} else {
			TypedValue typedValue = new TypedValue();
			Resources.Theme currentTheme = getTheme();
			boolean resolved = currentTheme.resolveAttribute(
					R.attr.colorSurfaceContainer,
					typedValue, true
			);

			int color = Color.WHITE;

			if (resolved) {
				if (typedValue.type >= TypedValue.TYPE_FIRST_INT
						&& typedValue.type <= TypedValue.TYPE_LAST_INT) {
					color = typedValue.data;         // direct ARGB
				} else if (typedValue.resourceId != 0) {
					color = getColor(typedValue.resourceId);
				}
			}

			statsLayoutParent.setBackgroundColor(color);

		}
	}

	/**
	 * Stores the statistics even when they are null, but returns before touching any view in that
	 * case, so the screen keeps its last values.
	 */
	public final void updateStats(TripStatistics truncatedStatistics) {
		tripStatistics = truncatedStatistics;
		if (tripStatistics == null) {
			return;
		}

		// The unit choice is read on every refresh, so a change of units shows on the next update.
		boolean isMetricUnits = PreferenceStore.isMetricUnits(this);

		ResultDialogs.setDistanceValue(this, findViewById(R.id.stats_distance), tripStatistics.totalDistance, isMetricUnits, getString(R.string.ic_total_distance));
		ResultDialogs.setTotalTimeValue(this, findViewById(R.id.stats_total_time),
				tripStatistics.totalTime, getString(R.string.ic_total_time));
		ResultDialogs.setMovingTimeValue(this, findViewById(R.id.stats_moving_time),
				tripStatistics.movingTime);
		ResultDialogs.setSpeedValue(this, findViewById(R.id.stats_average_speed), R.string.average_speed_label,
				tripStatistics.getAverageSpeed(), isMetricUnits);
		ResultDialogs.setSpeedValue(this, findViewById(R.id.stats_max_speed), R.string.max_speed_label,
				tripStatistics.maxSpeed, isMetricUnits);
		ResultDialogs.setSpeedValue(this, findViewById(R.id.stats_average_moving_speed),
				R.string.average_moving_speed_label,
				tripStatistics.getAverageMovingSpeed(), isMetricUnits);

		// The grade and elevation rows read the min and max of the stats' range trackers, and the
		// grade container is made visible every time stats are present.
		View gradeParent = findViewById(R.id.stats_grade_container);
		gradeParent.setVisibility(View.VISIBLE);
		RangeTracker gradeRange = tripStatistics.gradeExtremities;
		double minGrade = gradeRange.min;
		double maxGrade = gradeRange.max;
		ResultDialogs.setGradeValue(this, findViewById(R.id.stats_grade_min), R.string.min_grade_label, minGrade);
		ResultDialogs.setGradeValue(this, findViewById(R.id.stats_grade_max), R.string.max_grade_label, maxGrade);

		double elevationGain = tripStatistics.totalElevationGain;
		RangeTracker elevationRange = tripStatistics.elevationExtremities;
		ResultDialogs.setElevationValue(this, findViewById(R.id.stats_elevation_gain),
				R.string.elevation_gain_label,
				elevationGain, isMetricUnits);
		ResultDialogs.setElevationValue(this, findViewById(R.id.stats_elevation_min),
				R.string.min_elevation_label,
				elevationRange.min, isMetricUnits);
		ResultDialogs.setElevationValue(this, findViewById(R.id.stats_elevation_max),
				R.string.max_elevation_label,
				elevationRange.max, isMetricUnits);

		// The trackpoint details use lastTrackpoint and the current recording state; the sensor
		// section is refreshed last.
		ResultDialogs.updateTrackpointInfo(this, this, lastTrackpoint, isRecording());

		updateRuuviTagSensors();
	}

	/**
	 * Returns false before onCreate has set statsManager.
	 */
	public final synchronized boolean isRecording() {
		return statsManager != null && statsManager.isRecording();
	}

	/**
	 * Shows sensor rows only when "preference_bt_module_enabled" is set; otherwise both sensor
	 * containers are hidden. Temperature, humidity and pressure are filled from sensor records
	 * whose keys match exactly.
	 */
	public final void updateRuuviTagSensors() {

		SharedPreferences sp = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
		boolean isBtModuleOn = sp.getBoolean("preference_bt_module_enabled", false);

		View linearLayout = findViewById(R.id.bt_module_ruuvitag_line);
		View ruuviTagLayout = findViewById(R.id.bt_module_ruuvitag_content);

		if (isBtModuleOn) {
			linearLayout.setVisibility(View.VISIBLE);
			ruuviTagLayout.setVisibility(View.VISIBLE);

			Trackpoint trackpoint;
			synchronized (recentTrackpointsLock) {
				// With more than two recent points, the second newest is used: with 5 entries that
				// is index 3. With one or two points, lastTrackpoint is used instead.
				trackpoint = recentTrackpoints.size() > 2 ?
						recentTrackpoints.get(recentTrackpoints.size() - 2) : lastTrackpoint;
			}
			if (trackpoint != null) {
				MyTracksProviderUtilsImpl dp = DatabaseProvider.getProviderUtils(getApplicationContext());
				List<Long> trackpointIds = Arrays.asList(trackpoint.id);
				ArrayList<TrackpointSensor> sensorList = dp.getTrackpointSensorsByIds(trackpointIds);

				// Only a non-empty lookup replaces the cached list, so a point without sensor rows
				// keeps the previous readings on screen.
				if (sensorList != null && sensorList.size() > 0) {
					this.sensors = sensorList;
				}
			}
			ArrayList<TrackpointSensor> sens = this.sensors;
			boolean isRecording = isRecording();

			// Sensors with other keys are ignored; a row is only rewritten when its key appears.
			if (sens != null && sens.size() > 0) {

				for (TrackpointSensor sensor : sens) {
					if (sensor.getKey().equals("TEMPERATURE")) {

						findViewById(R.id.stats_temperature);
						String value = String.valueOf(sensor.getValueDouble());
						ResultDialogs.showSensorValue(this, findViewById(R.id.stats_temperature),
								R.string.temperature, value, getString(R.string.celsius_unit), null);

					} else if (sensor.getKey().equals("HUMIDITY")) {
						findViewById(R.id.stats_humidity);
						String value = String.valueOf(sensor.getValueDouble());
						ResultDialogs.showSensorValue(this, findViewById(R.id.stats_humidity),
								R.string.humidity, value, "%", null);
					} else if (sensor.getKey().equals("PRESSURE")) {
						findViewById(R.id.stats_pressure);
						String value = String.valueOf(sensor.getValueDouble());
						ResultDialogs.showSensorValue(this, findViewById(R.id.stats_pressure),
								R.string.pressure, value, getString(R.string.pressure_hpa_unit), null);
					}
				}
			} else {
				// With no sensor data at all, each of the three rows shows "-" and no unit.
				ResultDialogs.showSensorValue(this, findViewById(R.id.stats_temperature), R.string.temperature, "-", null, null);
				ResultDialogs.showSensorValue(this, findViewById(R.id.stats_humidity), R.string.humidity, "-", null, null);
				ResultDialogs.showSensorValue(this, findViewById(R.id.stats_pressure), R.string.pressure, "-", null, null);
			}
		} else {
			linearLayout.setVisibility(View.GONE);
			ruuviTagLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onTrackPointAdded(Trackpoint trackpoint) {
		synchronized (this.recentTrackpointsLock) {
			this.lastTrackpoint = trackpoint;
			this.recentTrackpoints.add(trackpoint);
		}
	}

	@Override
	public final void onTrackPointUpdated(Trackpoint trackpoint) {
		synchronized (this.recentTrackpointsLock) {
			this.lastTrackpoint = trackpoint;
			this.recentTrackpoints.add(trackpoint);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDrivingAsssistantDataEvent(MatchTrackEvent event) {
		if (event == null) {
			AppLog.LOG.i("DA Data event is empty.");
			return;
		}

		processMatchData(event.getData());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDrivingAssistantShowAlertEvent(ShowAlertEvent event) {
		AppLog.LOG.i("handleDrivingAssistantShowAlertEvent(), event: " + event);

		if (event == null) {
			AppLog.LOG.i("DA show alert event is empty.");
			return;
		}

		// Events that arrive before the map fragment has its overlay are dropped.
		if (mapFragment == null || mapFragment.mapDataHelper == null) {
			return;
		}

		String uuid = event.getUuid();
		// A null marker list is treated as empty, so nothing is shown.
		ArrayList<Marker> markers = mapFragment.mapDataHelper.markers;
		markers = markers != null ? markers : new ArrayList<>();
		for (Marker marker : markers) {
			Waypoint waypoint = (Waypoint) marker.getTag();
			AppLog.LOG.i("waypoint: " + waypoint);
			if (waypoint != null) {
				JsonConverter jc = new JsonConverter();
				// Each alert marker's waypoint description holds the alert as JSON (written in
				// processMatchData), which is how a uuid is matched back to its marker.
				MatchTrackAlert mta = jc.fromJson(MatchTrackAlert.class, waypoint.description);
				AppLog.LOG.i("mta: " + mta);

				// Only the first marker with a matching uuid is used.
				if (uuid.equals(mta.getUuid())) {
					AppLog.LOG.i("found, showAlertCardView called...");
					showAlertCard(mta);
					break;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDrivingAssistantChangeDistanceEvent(ChangeDistanceEvent event) {
		AppLog.LOG.i("handleDrivingAssistantChangeDistanceEvent(), event: " + event);

		if (event == null) {
			AppLog.LOG.i("DA change distance event.");
			return;
		}

		double distance = event.getDistance();
		String uuid = event.getUuid();
		AppLog.LOG.i("handleDrivingAssistantChangeDistanceEvent(), uuid: " + uuid);

		if (mapFragment == null || mapFragment.mapDataHelper == null) {
			return;
		}

		ArrayList<Marker> markers = mapFragment.mapDataHelper.markers;
		AppLog.LOG.i("markers: " + markers);

		if (markers != null) {
			for (Marker marker : markers) {
				Waypoint waypoint = (Waypoint) marker.getTag();
				AppLog.LOG.i("waypoint: " + waypoint);
				if (waypoint != null) {
					JsonConverter jc = new JsonConverter();
					MatchTrackAlert mta = jc.fromJson(MatchTrackAlert.class, waypoint.description);

					AppLog.LOG.i("mta.getUuid(): " + mta.getUuid());
					AppLog.LOG.i("uuid: " + uuid + ", mta.getUuid(): " + mta.getUuid());
					if (uuid.equals(mta.getUuid())) {

						// Writing the distance back into the description means a card created
						// later through showAlertCard starts with the current distance.
						mta.setCurrentDistance(distance);
						String wpds = jc.toJson(mta);
						waypoint.description = wpds;
						marker.setTag(waypoint);

						AppLog.LOG.i("ZZZZZ TU");

						AlertCardView alertCardView = findAlertCard(mta);

						AppLog.LOG.i("ZZZZZ alertCardView: " + alertCardView);

						if (alertCardView != null) {
							alertCardView.setDistance(distance);
							AppLog.LOG.i("handleDrivingAssistantChangeDistanceEvent(), seting distance to card view: " + distance);

						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns early when the results are null. Otherwise it clears the drawn segments, hands the
	 * result ids to a background task, merges the results into matchAlerts, and replaces every
	 * alert marker and card with new ones built from matchAlerts.
	 */
	public final void processMatchData(MatchTrackData matchTrackData) {
		if (matchTrackData.getResults() == null) {
			AppLog.LOG.e("Unable to process data, empty data!");
			return;
		}

		List<MatchTrackResult> results = matchTrackData.getResults();
		// Ids are copied in result order into the array passed to the task's execute.
		Long[] ids = new Long[results.size()];
		for (int i = 0; i < results.size(); i++) {
			ids[i] = results.get(i).id;
		}

		// Removes the previously drawn segments from the map.
		if (mapFragment.googleMap != null) {
			// The list is locked while removing and clearing, because the overlay's polylines may
			// be used elsewhere.
			TrackOverlay overlay = mapFragment.mapDataHelper;
			synchronized (overlay.polylines) {
				for (Object item : overlay.polylines) {
					Polyline polyline = (Polyline) item;
					polyline.remove();
				}
				overlay.polylines.clear();
			}
		}
		// Started after the old segments are removed.
		new TrackingAsyncTask(StatsActivity3.this, 2).execute(ids);

		// The merged list replaces matchAlerts outright; each entry becomes one marker below.
		matchAlerts = GeofenceHelper.mergeNewAlerts(results);


		List<Waypoint> waypoints = new ArrayList<>();

		// Removes the alert markers from the map.
		if (mapFragment.googleMap != null) {
			TrackOverlay overlay = mapFragment.mapDataHelper;
			synchronized (overlay.markers) {
				for (Object item : overlay.markers) {
					Marker marker = (Marker) item;
					marker.remove();
				}
				overlay.markers.clear();
			}
		}

		// All alert cards are removed, so an old card cannot outlive the marker it belongs to.
		cardParent.removeAllViews();
		if (matchAlerts != null) {
			for (MatchTrackAlert alert : matchAlerts) {
				try {
					// If one alert fails to convert, a toast is shown and the loop moves on to the
					// rest.
					Waypoint waypoint = new Waypoint();
					waypoint.type = 1;
					JsonConverter jc = new JsonConverter();
					String str = jc.toJson(alert);
					waypoint.description = str;

					// Only latitude and longitude are set on the location; it serves as the marker
					// position.
					Location location = new Location("");
					location.setLatitude(alert.getLatitude());
					location.setLongitude(alert.getLongitude());

					waypoint.location = location;
					waypoints.add(waypoint);

				} catch (Exception ex) {
					Toast.makeText(this.getApplicationContext(), "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
					AppLog.LOG.e(ex, "Error while creating waypoints!");
				}
			}
		}

		// Adds a marker for every alert waypoint.
		for (Waypoint waypoint : waypoints) {
			TrackOverlay overlay = mapFragment.mapDataHelper;
			GoogleMap map = mapFragment.googleMap;
			// Without a map, no markers are added; the waypoints built above are dropped.
			if (map == null) {
				break;
			}
			synchronized (overlay.markers) {
				Location location = waypoint.location;
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				BitmapDescriptor icon = TrackOverlay.toBitmapDescriptor(
						overlay.context.getResources().getDrawable(R.drawable.sh_circle3));
				MarkerOptions options = new MarkerOptions();
				options.position(latLng);
				options.anchor(0.27083334F, 0.8958333F);
				options.draggable(false);
				options.visible(true);
				options.icon(icon);
				options.title(String.valueOf(waypoint.name));
				Marker marker = map.addMarker(options);
				// The waypoint is stored as the marker's tag; the event handlers cast the tag back
				// to Waypoint to read the alert JSON.
				marker.setTag(waypoint);
				overlay.markers.add(marker);
			}
		}
	}

	/**
	 * If a card for this alert's uuid exists, it is moved to the end of cardParent, so it is drawn
	 * on top, unless it is already the last child. Otherwise a new swipeable card is created and
	 * added.
	 */
	public final void showAlertCard(MatchTrackAlert mta) {
		AppLog.LOG.i("showAlertCardView(), mta: " + mta);
		AlertCardView alertCardView = findAlertCard(mta);
		if (alertCardView != null) {
			View visibleChild = cardParent.getChildAt(cardParent.getChildCount() - 1);

			if (visibleChild != null && visibleChild.equals(alertCardView)) {
				return;
			} else {
				cardParent.removeView(alertCardView);
				cardParent.addView(alertCardView);

				return;
			}
		}
		AppLog.LOG.i("mta.getUuid(): " + mta.getUuid());
		// The container is made visible only when it already holds cards.
		if (cardParent.getChildCount() > 0) {
			cardParent.setVisibility(View.VISIBLE);
		}

		// Metric units are assumed when the preference is unset.
		boolean metricUnits = preferences.getBoolean(getString(R.string.metric_units_key), true);

		SwipeAlertCardView alertCardViewNew = new SwipeAlertCardView(this, getApplicationContext(), cardParent, mta, metricUnits);

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) alertCardViewNew.getLayoutParams();
		layoutParams.topMargin = layoutParams.topMargin;
		alertCardViewNew.setLayoutParams(layoutParams);

		cardParent.addView(alertCardViewNew);
		// Swipe-to-dismiss is set up after the card has been added to cardParent.
		alertCardViewNew.initSwipeToDismissBehaviour();
	}

	/**
	 * Compares uuids with each child, from the first child onward, and returns the first match or
	 * null. Every child of cardParent must be an AlertCardView, or the cast fails.
	 */
	public final AlertCardView findAlertCard(MatchTrackAlert mta) {
		AlertCardView matchCard = null;
		for (int i = 0; i < cardParent.getChildCount(); i++) {
			AlertCardView c = (AlertCardView) cardParent.getChildAt(i);
			if (c.getMatchTrackAlert().getUuid().equals(mta.getUuid())) {
				matchCard = c;
				AppLog.LOG.i("XXXXXXXX c " + mta.getUuid());
				return matchCard;
			}
		}
		return null;
	}

	/**
	 * Marks the HUD as visible in the intent, so onResume can restore it, and adds it over the
	 * stats layout on the back stack so back removes it.
	 */
	public final void showHudInfoStats() {
		AppLog.LOG.i("showHudInfoStatsFragment()");

		Intent intent = getIntent();
		intent.putExtra("hudVisible", true);
		setIntent(intent);
		HudStatsFragment hudStatsFragment = new HudStatsFragment();
		FragmentManager fm = getSupportFragmentManager();
		String tag = "hudInfoStats";
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(tag);         // When you press back button, the stats activity is shown.
		ft.add(R.id.a_stats_layout_parent, hudStatsFragment, tag);
		// Committing with state loss allowed lets this run even if state has already been saved,
		// at the cost of the transaction being lost on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * The map type values 1 to 5 each pick a fixed colour; any other value, including 0, gets
	 * "#FFFFFF".
	 */
	public final void setToolbarColorForMapType(int mapType) {

		int color;
		switch (mapType) {
			case 1:
				color = Color.parseColor("#000000");
				break;
			case 2:
				color = Color.parseColor("#b3b3b3");
				break;
			case 3:
				color = Color.parseColor("#787878");
				break;
			case 4:
				color = Color.parseColor("#565656");
				break;
			case 5:
				color = Color.parseColor("#3c3c3c");
				break;
			default:
				color = Color.parseColor("#FFFFFF");
				break;
		}
		AppUtils.setToolbarColor(mToolbar, color);

	}


}
