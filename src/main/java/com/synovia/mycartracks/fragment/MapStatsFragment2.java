/*
 * Shows the current track on a map inside a layout of map-type buttons and a GPS status panel, and
 * reacts to track events while resumed. onCreate and onCreateView build the overlay buffer and the
 * map view with its nested saved state. onActivityCreated wires the buttons and requests the map
 * asynchronously, and onMapReady applies the stored style and positions the camera, either on the
 * track's bounding box or on the newest stored point. onResume registers with the activity's track
 * data source, reloads the track and chooses a status message; onPause unregisters and releases
 * the location helper. Track callbacks update the last trackpoint, the overlay's pending queue and
 * the needsRedraw flag.
 */
package com.synovia.mycartracks.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import util.EmojiCompatLoader;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.location.BaseProxy;

import com.google.android.gms.maps.model.LatLngBounds;

import callbacks.DefaultExpandListener;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.synovia.mycartracks.component.MessagePanelView;
import com.synovia.mycartracks.model.Trackpoint;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.RangeTracker;
import com.synovia.mycartracks.support.TrackHolder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.CameraUpdate;

import database.DatabaseProvider;

import app.libraries.SwitchableDelegate;

import app.callbacks.CallbackRef;
import app.callbacks.DeferredUpdateRunnable;
import app.callbacks.MapStatsClickListener;

import logging.AppLog;

import com.google.android.gms.maps.GoogleMap;

import app.locationmode.LocationModeAdapter;

import app.map.LocationFix;
import app.map.TrackOverlay;

import pub.devrel.easypermissions.EasyPermissions;

import app.location.LoaderTask;
import app.location.LocationSettingsIntents;
import app.location.TrackStatsLoader;

import app.factory.PlatformAdapterFactory;

import app.tracking.DatabaseTable;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;

import app.ui2.CallbackHolder;

import app.notifications.TaggedHolder;
import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Fragment showing the current track on a map, with buttons to switch the map type.
 */
public class MapStatsFragment2 extends SupportMapFragment implements TrackEventListener, OnMapReadyCallback {

    /**
     * Passed to setMinZoomPreference in onMapReady.
     */
    private static final int MIN_ZOOM = 0;
    /**
     * The map superclass keeps its own saved state in a bundle nested under this key, apart from
     * this fragment's keys; onSaveInstanceState writes it and onCreate and onCreateView read it.
     */
    private static final String MAP_STATS_FRAGMENT_STATE_KEY = "com.synovia.mycartracks.mapStatsFragmentState";
    /**
     * Written only when lastLocation is non-null, and read back in onActivityCreated only when the
     * flag below was saved as true.
     */
    private static final String CURRENT_LOCATION_KEY = "current_location_key";
    /**
     * Read with a default of false when the saved state lacks it.
     */
    private static final String KEEP_CURRENT_LOCATION_VISIBLE_KEY = "keep_current_location_visible_key";

    // Map saved state
    public boolean keepLocationVisible;
    /**
     * Last known location, read in onResume to choose between the waiting-for-signal messages and
     * copied into the saved state.
     */
    public Location lastLocation;

    /**
     * Returns true only when the location and the map both exist and the point lies inside the
     * camera's visible bounds; a null location, or a map not yet delivered to onMapReady, gives
     * false.
     */
    public static boolean isCurrentLocationVisible(MapStatsFragment2 fragment, Location location) {
        boolean isVisible = false;
        if (location != null && fragment.googleMap != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (fragment.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    /**
     * Compared with Location.getAccuracy(), which is in meters: against the default 200, a fix
     * with accuracy 250 shows the better-signal message in onResume, while 150 shows none.
     */
    public int accuracyThreshold = 200;
    public MessagePanelView messagePanel;
    public Track currentTrack;
    /**
     * Null until onMapReady runs; fitMapToTrack, isCurrentLocationVisible, onActivityCreated and
     * onResume check for null before using it.
     */
    public GoogleMap googleMap;
    /**
     * When the kept location is not restored, onResume passes it a freshly built Location; while
     * it is null that step is skipped.
     */
    public LocationSource.OnLocationChangedListener locationOverlay;
    public TrackStatsLoader locationHelper;
    /**
     * In onPause a non-null task is wrapped in a LoaderTask, posted to the helper's handler and
     * then cleared, so it is posted once.
     */
    public CallbackRef pendingTask;

    /**
     * View built by SupportMapFragment; its pixel width and height decide whether the camera can
     * be fitted yet.
     */
    public FrameLayout mapView;
    public RelativeLayout mapContainer;
    public View rootView;
    public FloatingActionButton myLocationButton;

    public com.github.clans.fab.FloatingActionButton normalMapButton;
    public com.github.clans.fab.FloatingActionButton terrainMapButton;

    public com.github.clans.fab.FloatingActionButton satelliteMapButton;
    public com.github.clans.fab.FloatingActionButton silverMapButton;

    public com.github.clans.fab.FloatingActionButton nightMapButton;

    /**
     * Created in onCreate; track callbacks clear it or queue fixes while resumed, and onResume
     * sets whether it shows markers.
     */
    public TrackOverlay pendingLocationsBuffer;
    public Trackpoint lastTrackpoint;

    /**
     * Set to true when recording starts or stops or a track is deleted; no method in this class
     * sets it back to false.
     */
    public boolean needsRedraw = true;
    public SharedPreferences preferences;

    public final ArrayList listeners = new ArrayList<>();
    public FloatingActionMenu fabMenu;
    /**
     * Taken from the "paddingBottom" argument; Bundle.getInt gives 0 when the key is absent, and
     * it stays 0 when there are no arguments.
     */
    public int paddingBottom = 0;
    /**
     * Assigned in onResume and nulled in onPause, both under the fragment's lock, so
     * isDataSourceActive reports false while paused.
     */
    public TrackDataProvider dataSource;

    /**
     * Fit map to track bounding box
     */
    public final void fitMapToTrack() {

        // Fitting needs a map, a track with at least two points and a laid-out view, because
        // newLatLngBounds is given the view's pixel size; if any is missing the method does
        // nothing.
        if (googleMap != null && currentTrack != null && currentTrack.numberOfPoints >= 2 && mapView != null && mapView.getWidth() != 0 && mapView.getHeight() != 0) {

            AppLog.logger.debug("googleMap: " + googleMap);
            AppLog.logger.debug("currentTrack: " + currentTrack);
            AppLog.logger.debug("currentTrack.getNumberOfPoints() < 2: " + (currentTrack.numberOfPoints < 2));

            AppLog.logger.debug("mapView: " + mapView);
            AppLog.logger.debug("mapView.getWidth() == 0: " + (mapView.getWidth() == 0));
            AppLog.logger.debug(" mapView.getHeight() == 0: " + (mapView.getHeight() == 0));

            TripStatistics statistics = currentTrack.stats;
            RangeTracker latitudeRange = statistics.latitudeRange;
            RangeTracker longitudeRange = statistics.longitudeRange;
            // Spans are compared as integer micro-degrees: a latitude range from 45.000000 to
            // 45.010000 gives 45010000 - 45000000 = 10000.
            int diffLat = (int) (latitudeRange.max * 1E6) - (int) (latitudeRange.min * 1E6);
            int diffLong = (int) (longitudeRange.max * 1E6) - (int) (longitudeRange.min * 1E6);
            // Both spans must be strictly positive and below 180 and 360 degrees, so a track whose
            // points all share one latitude or one longitude leaves the camera where it is.
            if (diffLat > 0 && diffLat < 180 * 1E6 && diffLong > 0 && diffLong < 360 * 1E6) {
                double lower_lat = latitudeRange.min;
                double lower_long = longitudeRange.min;
                double upper_lat = latitudeRange.max;
                double upper_long = longitudeRange.max;

                // The south-west and north-east corners together span the track's bounding box.
                LatLng sw = new LatLng(lower_lat, lower_long);
                LatLng ne = new LatLng(upper_lat, upper_long);
                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(sw);
                boundsBuilder.include(ne);

                // do the scrolling
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapView.getWidth(),
                        mapView.getHeight(), 32);
                // moveCamera jumps without animation, and the bounds keep 32 pixels of padding
                // from the view's edges.
                googleMap.moveCamera(cameraUpdate);
            }

        }
    }


    @Override
    public final void onTrackLoaded(final Track track) {
        // Only stores the track; the camera is not refitted here.
        this.currentTrack = track;
    }

    @Override
    public final void onRecordingStarted() {
        // The last trackpoint is cleared even while paused, but the overlay reset happens only
        // while resumed.
        this.lastTrackpoint = null;
        if (isResumed()) {

            pendingLocationsBuffer.clearPoints();
            needsRedraw = true;
        }
    }

    @Override
    public final void onTrackDeleted(int trackId) {
        if (isResumed()) {
            // isResumed is checked on the calling thread, and the overlay reset then runs on the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    pendingLocationsBuffer.clearPoints();
                    needsRedraw = true;
                }
            });
        }
    }

    @Override
    public final boolean hasTrack(int trackPointCount) {
        return false;
    }

    @Override
    public final void onWaypointAdded(Trackpoint waypoint) {
        if (isResumed()) {
            // offer returns false rather than throwing when the queue refuses the fix, and that
            // refusal is only logged.
            if (!pendingLocationsBuffer.queue.offer(new LocationFix())) {
                AppLog.logger.error("Unable to add to pendingLocations.");
            }
        }
    }

    @Override
    public final void onTrackSelected(int trackId) {
        this.accuracyThreshold = trackId;
    }

    @Override
    public final void onTrackPointAdded(Trackpoint trackPoint) {
        // Records the point without queuing it; of the point callbacks, only onTrackPointUpdated
        // adds to the overlay queue.
        this.lastTrackpoint = trackPoint;
    }

    @Override
    public final void onTrackPointUpdated(Trackpoint trackPoint) {
        this.lastTrackpoint = trackPoint;
        if (isResumed()) {
            // The updated point is wrapped in a fix and queued for the overlay, but only while
            // resumed.
            if (!pendingLocationsBuffer.queue.offer(new LocationFix(trackPoint))) {
                AppLog.logger.error("Unable to add to pendingLocations.");
            }
        }
    }

    @Override
    public final boolean onLoadingChanged(boolean finished) {
        return false;
    }

    @Override
    public final void onRecordingStopped() {
        // getActivity returns null once the fragment is detached, and then the flag is left
        // unchanged.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {

                    needsRedraw = true;
                }
            });
        }
    }

    @Override
    public final void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        // A saved location is restored only if keeping it visible was also saved as true;
        // otherwise it is dropped.
        if (icicle != null) {
            this.keepLocationVisible = icicle.getBoolean(KEEP_CURRENT_LOCATION_VISIBLE_KEY, false);
            if (this.keepLocationVisible) {
                Location savedLocation = icicle.getParcelable(CURRENT_LOCATION_KEY);
                if (savedLocation != null) {
                    lastLocation = savedLocation;
                }
            }
        }

        if (googleMap == null) {
            // The map arrives asynchronously in onMapReady, so the buttons below are wired before
            // googleMap is set.
            getMapAsync(this);
        }

        // A transparent full-size layer is added to the container after the map view, which sits
        // at index 0, so this layer is drawn above the map.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mapContainer.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // HUD button
        FloatingActionButton hudButton = rootView.findViewById(R.id.f_stats_map_hud);

        AppLog.logger.debug("hudButton: " + hudButton);
        AppLog.logger.debug("hudButton.getDrawable(): " + hudButton.getDrawable());
        hudButton.setOnClickListener(new MapStatsClickListener(this, 1));

        FragmentActivity activity = getActivity();
        // The HUD button is shown only when the host is StatsActivity3; a null activity also hides
        // it.
        boolean showHUDIcon = (activity != null && activity instanceof StatsActivity3);
        if (showHUDIcon) {
            hudButton.setVisibility(View.VISIBLE);
        } else {
            hudButton.setVisibility(View.GONE);
        }


        // My location button
        myLocationButton = rootView.findViewById(R.id.f_stats_map_my_location);
        // Without fine location permission the button is set to GONE and takes no layout space.
        boolean hidden = !EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        myLocationButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        // Each button gets its own MapStatsClickListener code; this class uses codes 0 to 7.
        myLocationButton.setOnClickListener(new MapStatsClickListener(this, 2));

        normalMapButton = rootView.findViewById(R.id.f_stats_map_normal);
        Drawable drawable = getActivity().getDrawable(R.drawable.ic_map_black_24dp);
        int color = getActivity().getColor(R.color.material_grey_600);
        // SRC_ATOP recolors the icon's opaque pixels grey and keeps its shape; the same tint is
        // repeated for each map-type button.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        normalMapButton.setImageDrawable(drawable);
        normalMapButton.setOnClickListener(new MapStatsClickListener(this, 3));

        terrainMapButton = rootView.findViewById(R.id.f_stats_map_terrain);
        drawable = getActivity().getDrawable(R.drawable.ic_terrain_black_24dp);
        color = getActivity().getColor(R.color.material_grey_600);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        terrainMapButton.setImageDrawable(drawable);
        terrainMapButton.setOnClickListener(new MapStatsClickListener(this, 4));

        satelliteMapButton = rootView.findViewById(R.id.f_stats_map_satellite);
        drawable = getActivity().getDrawable(R.drawable.ic_satellite_black_24dp);
        color = getActivity().getColor(R.color.material_grey_600);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        satelliteMapButton.setImageDrawable(drawable);
        satelliteMapButton.setOnClickListener(new MapStatsClickListener(this, 5));

        silverMapButton = rootView.findViewById(R.id.f_stats_map_silver);
        drawable = getActivity().getDrawable(R.drawable.ic_brightness_high_black_24dp);
        color = getActivity().getColor(R.color.material_grey_600);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        silverMapButton.setImageDrawable(drawable);
        silverMapButton.setOnClickListener(new MapStatsClickListener(this, 6));


        nightMapButton = rootView.findViewById(R.id.f_stats_map_night);
        drawable = getActivity().getDrawable(R.drawable.ic_dark_mode_24dp);
        color = getActivity().getColor(R.color.material_grey_600);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        nightMapButton.setImageDrawable(drawable);
        nightMapButton.setOnClickListener(new MapStatsClickListener(this, 7));

        this.fabMenu = rootView.findViewById(R.id.f_stats_map_fab);


    }

    @Override
    public final void onCreate(Bundle icicle) {
        // The superclass receives only the nested bundle that onSaveInstanceState wrote, not the
        // whole saved state.
        super.onCreate(
                icicle != null ? icicle.getBundle(MAP_STATS_FRAGMENT_STATE_KEY) : null);

        Bundle arguments = getArguments();
        if (arguments != null) {
            this.paddingBottom = arguments.getInt("paddingBottom");
        }
        // This lets the fragment know it has a menu.
        setHasOptionsMenu(true);
        // The overlay buffer exists from here on, before onResume or any track callback can use
        // it.
        this.pendingLocationsBuffer = new TrackOverlay(getActivity());
        this.preferences = PreferenceStore.getPreferences(getContext());


    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // SupportMapFragment builds the map view, which is placed into this fragment's own layout
        // rather than returned directly.
        mapView = (FrameLayout) super

                .onCreateView(inflater,
                        container,
                        savedInstanceState != null ?
                                savedInstanceState.getBundle(MAP_STATS_FRAGMENT_STATE_KEY) :
                                null);

        rootView = inflater.inflate(R.layout.f_map_stats2, container, false);
        mapContainer = rootView.findViewById(R.id.f_map_stats_container);
        // Index 0 puts the map beneath the container's other children.
        mapContainer.addView(mapView, 0);


        int padding = paddingBottom;
        if (mapContainer != null) {
            // Only the bottom padding changes; the other sides keep the layout's values.
            mapContainer.setPadding(mapContainer.getPaddingLeft(),
                    mapContainer.getPaddingTop(),
                    mapContainer.getPaddingRight(),
                    padding);
        }
        messagePanel = rootView.findViewById(R.id.f_stats_map_message);
        return rootView;
    }


    @Override
    public final void onResume() {
        super.onResume();

        // The host activity must implement TrackHolder, or these casts throw ClassCastException.
        long trackId = ((TrackHolder) getActivity()).getTrackId();
        AppLog.logger.debug("trackId: " + trackId);

        // Registration holds the same lock as isDataSourceActive and the unregister step in
        // onPause.
        synchronized (this) {
            this.dataSource = ((TrackHolder) getActivity()).getTrack();
            dataSource.registerListener(this, EnumSet.of(DatabaseTable.TRACKS_TABLE,
                    DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE,
                    DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE, DatabaseTable.PREFERENCE));
        }
        // A new helper is created on each resume and bound to the calling thread's looper; onPause
        // relies on it existing.
        this.locationHelper = new TrackStatsLoader(getActivity(), Looper.myLooper());

        boolean hasPermission = EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Location counts as available only when the permission is granted and GPS is on.
        boolean hasLocation = hasPermission && locationHelper.isGpsEnabled();

        if (googleMap != null) {
            googleMap.setMyLocationEnabled(hasLocation);
        }
        String message = null;
        // Messages appear only while recording; otherwise message stays null and the panel is
        // hidden.
        if (isDataSourceActive()) {
            if (!hasLocation) {
                Context context = getActivity();
                int messageId;
                if (PlatformAdapterFactory.getAdapter() instanceof LocationModeAdapter) {
                    messageId = R.string.gps_disabled_location_mode;
                } else {
                    messageId = R.string.gps_disabled;
                }
                // The result of resolving this settings action decides only the wording of the
                // hint inside the message.
                Intent checkIntent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
                final PackageManager packageManager = context.getPackageManager();
                final ResolveInfo resolveInfo = packageManager.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
                String locationSettingsText;
                if (resolveInfo != null) {
                    // With the action resolvable, the settings wording is used unless the platform
                    // adapter is a LocationModeAdapter and the location mode is not 0; all other
                    // cases use the location-access wording.
                    if (!(PlatformAdapterFactory.getAdapter() instanceof LocationModeAdapter)
                            || LocationSettingsIntents.getLocationMode(context) == 0) {
                        locationSettingsText = context.getString(R.string.gps_google_location_settings);
                    } else {
                        locationSettingsText = context.getString(R.string.gps_location_access);
                    }
                } else {
                    locationSettingsText = context.getString(R.string.gps_location_access);
                }

                // The chosen wording is formatted into the disabled-GPS string selected above.
                message = context.getString(messageId, locationSettingsText);
            } else {
                // A null or stale location gives the wait-for-signal message. A fresh location
                // with no accuracy, or with accuracy at or above the threshold, gives the
                // better-signal message. Any other location gives no message.
                boolean locationAvailable = lastLocation != null && !EmojiCompatLoader.isStale(lastLocation);
                boolean desiredAccuracyAchieved = lastLocation != null && lastLocation.hasAccuracy() && lastLocation.getAccuracy() < accuracyThreshold;
                if (!locationAvailable) {
                    message = getString(R.string.gps_wait_for_signal);
                } else if (!desiredAccuracyAchieved) {
                    message = getString(R.string.gps_wait_for_better_signal);
                }
            }
        }
        if (message == null) {
            messagePanel.setVisibility(View.GONE);
        } else {
            messagePanel.setMessageText(message);
            messagePanel.setVisibility(View.VISIBLE);

            // if location is available, make text not clickable
            if (hasLocation) {
                messagePanel.setOnClickListener(null);
            } else {
                // Tapping the panel does something, through listener code 0, only when location is
                // unavailable.
                messagePanel.setOnClickListener(new MapStatsClickListener(this, 0));
            }
        }

        // The track is reloaded from the database on every resume, replacing any track stored by
        // onTrackLoaded.
        this.currentTrack = DatabaseProvider.getInstance(getActivity()).getTrack(trackId);
        AppLog.logger.debug("currentTrack: " + currentTrack);

        // Markers are shown only when not recording.
        pendingLocationsBuffer.showMarkers = !isDataSourceActive();

        if (this.keepLocationVisible && this.lastLocation != null && isDataSourceActive()) {
            // onResume runs on the UI thread, so runOnUiThread executes this runnable at once
            // rather than queuing it.
            getActivity().runOnUiThread(new DeferredUpdateRunnable(0, this, true));
        } else {
            if (locationOverlay != null) {
                Location location = new Location("");
                locationOverlay.onLocationChanged(location);

            }
        }

    }

    /**
     * Synchronized with the register and unregister blocks, so a caller on another thread sees
     * either the current source or null.
     */
    public final synchronized boolean isDataSourceActive() {
        return dataSource != null && dataSource.isRecording();
    }

    @Override
    public final void onPause() {
        super.onPause();

        synchronized (this) {
            if (dataSource != null) {
                dataSource.unregisterListener(this);
            }
            // From here until the next onResume, isDataSourceActive returns false.
            dataSource = null;
        }
        if (pendingTask != null) {
            // Posting hands the task to the helper's looper, where it runs after this method
            // returns.
            locationHelper.handler.post(new LoaderTask(locationHelper, pendingTask, 1));
            pendingTask = null;
        }
        if (locationHelper.client != null) {
            locationHelper.client.release();
        }
        locationHelper.contentResolver.unregisterContentObserver(locationHelper.contentObserver);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // The superclass writes into a child bundle stored under its own key, which onCreate and
        // onCreateView read back.
        Bundle childBundle = new Bundle();
        super.onSaveInstanceState(childBundle);
        bundle.putBundle(MAP_STATS_FRAGMENT_STATE_KEY, childBundle);
        bundle.putBoolean(KEEP_CURRENT_LOCATION_VISIBLE_KEY, this.keepLocationVisible);
        if (this.lastLocation != null) {
            // A copy is stored, so later changes to lastLocation do not alter the saved state.
            bundle.putParcelable(CURRENT_LOCATION_KEY, new Location(this.lastLocation));

        }
    }


    /**
     * onCreate declares an options menu, but this method adds no items to it.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        boolean hasPermission = EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission) {
            // The my-location layer is enabled only with fine location permission; onResume also
            // ties it to GPS being on.
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setBuildingsEnabled(true);
        // Map clicks, my-location button clicks and camera moves each go to a listener object that
        // holds this fragment.
        googleMap.setOnMapClickListener(new CallbackHolder(this, 17));
        googleMap.setOnMyLocationButtonClickListener(new SwitchableDelegate(this, 16));
        googleMap.setOnCameraMoveListener(new DefaultExpandListener(this));


        googleMap.setMinZoomPreference(MIN_ZOOM);
        // This later call leaves the zoom controls off, overriding the
        // setZoomControlsEnabled(true) above.
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        // The stored option defaults to 5 when unset, which applyMapType shows as the silver
        // style.
        int option = preferences.getInt(getString(R.string.map_type_key), 5);

        applyMapType(option);

        AppLog.logger.debug("1googleMap: " + googleMap);

        AppLog.logger.debug("1currentTrack: " + currentTrack);
        AppLog.logger.debug("1mapView: " + mapView);

        // Without a track the style is applied but the camera is left unpositioned.
        if (googleMap == null || currentTrack == null) {
            return;
        }

        AppLog.logger.debug("1currentTrack.getNumberOfPoints() < 2: " + (currentTrack.numberOfPoints < 2));

        // With fewer than two points there is no box to fit, so the camera centers on a single
        // point instead.
        if (currentTrack.numberOfPoints < 2) {
            // The selection takes the row with the highest _id in trackpoints, with no filter by
            // track.
            Location location = DatabaseProvider.getInstance(getActivity()).findLocation("_id=(select max(_id) from trackpoints)");

            final LatLng location1;
            if (location != null) {
                location1 = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                // When no trackpoint is found, this fixed coordinate is used.
                location1 = new LatLng(37.4230, -122.0840);
            }

            // read the zoom level from the map delegate
            float zoomLevel;
            // The map's minimum zoom level is its widest view.
            zoomLevel = googleMap.getMinZoomLevel();

            // The camera goes to that location at the map's minimum zoom level.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location1, zoomLevel);
            googleMap.moveCamera(cameraUpdate);

            return;
        }

        // If the view has no size yet, fitting waits for a layout pass. The listener is removed
        // once the view has a size, so the map fits only once.
        if (mapView != null && mapView.getWidth() != 0 && mapView.getHeight() != 0) {
            fitMapToTrack();
        } else if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
            // Adding a listener to an observer that is no longer alive throws
            // IllegalStateException, which is why isAlive is checked first.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes that still see a zero size leave the listener attached for the
                    // next pass.
                    if (googleMap != null && mapView.getWidth() != 0 && mapView.getHeight() != 0) {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        fitMapToTrack();
                    }
                }
            });
        }


    }

    /**
     * Options 1 to 3 clear any custom style and pass the value to setMapType, which the Maps SDK
     * reads as normal, satellite and terrain. Options 4 and 5 load a raw JSON style and leave the
     * map type unchanged, and any other value falls back to silver. For example, the default 5
     * keeps the current type and applies the silver style. googleMap must already be set.
     */
    public final void applyMapType(int option) {
        switch (option) {
            case 1: {
                googleMap.setMapStyle(null);
                googleMap.setMapType(1);
                break;
            }
            case 2: {
                googleMap.setMapStyle(null);
                googleMap.setMapType(2);
                break;
            }
            case 3: {
                googleMap.setMapStyle(null);
                googleMap.setMapType(3);
                break;
            }
            case 4: {
                // this is dark night-time style
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.dark_style));
                break;
            }
            case 5: {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.silver_style));
                break;
            }
            default: {
                // this is silver
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.silver_style));
                break;
            }
        }
    }

}
