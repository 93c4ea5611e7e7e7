/*
 * Shows a track on a Google map and keeps the camera on the latest recorded position while the
 * fragment is resumed. It registers with the host activity's TrackDataProvider for four tables in
 * onResume and drops it in onPause. Track events store the newest trackpoint and send map work
 * through runOnMain. The follow methods hand positions to the location layer and animate the
 * camera, queuing the newest target while an animation runs. Around the map view it builds a
 * layout with HUD, my-location and map-type buttons and a panel that shows GPS status during
 * recording. The map's own saved state is nested under a separate bundle key.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import app.locationmode.LocationModeAdapter;
import app.database.DatabaseProvider;
import app.factory.PlatformAdapterFactory;
import app.platform.PlatformAdapter;
import app.geofence.GeofenceHelper;
import app.location.LoaderTask;
import app.location.LocationSettingsIntents;
import app.location.TrackStatsLoader;
import app.lambdas.DeferredTask;
import app.lambdas.StringFormatter;
import app.location.BaseProxy;
import app.libraries.SwitchableDelegate;
import app.logging.AppLog;
import logging.LogTree;
import app.map.TrackOverlay;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.LocationSource;
import util.EmojiCompatLoader;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.mycartracks.provider.StatsHostLink;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.notifications.TaggedHolder;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import pub.devrel.easypermissions.EasyPermissions;
import app.tasks.EmptyEntry;
import app.tasks.TaskRunnable2;
import app.tasks.UpdatesClient;
import app.tracking.DatabaseTable;
import app.tracking.TrackDataProvider;
import app.tracking.TrackEventListener;
import app.ui2.CallbackHolder;
import logging.LogFormatter;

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
import com.synovia.mycartracks.support.drivingassistant.MatchTrackData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Objects;

public class StatsRecordingFragment extends SupportMapFragment implements TrackEventListener, OnMapReadyCallback {
    /**
     * Receives the locations the follow methods pass on; while null, they skip that step.
     */
    public LocationSource.OnLocationChangedListener mapCamera;
    public Track track;
    /**
     * Null until onMapReady, and the follow methods and updateBounds return early while it is
     * null.
     */
    public GoogleMap googleMap;
    public TrackOverlay mapDataHelper;
    public FrameLayout mapContainer;
    public FloatingActionButton myLocationButton;
    public com.github.clans.fab.FloatingActionButton normalMapButton;
    public com.github.clans.fab.FloatingActionButton terrainMapButton;
    public com.github.clans.fab.FloatingActionButton satelliteMapButton;
    public com.github.clans.fab.FloatingActionButton silverMapButton;
    public com.github.clans.fab.FloatingActionButton nightMapButton;
    public FloatingActionMenu mapFabMenu;
    public MessagePanelView messagePanel;
    public RelativeLayout mapWrapper;
    public View rootView;
    public StatsHostLink statsHost;
    public SharedPreferences prefs;
    /**
     * Set in onResume and cleared in onPause, both under the fragment's lock, so isLoaderActive
     * sees either the registered provider or null.
     */
    public TrackDataProvider trackLoader;
    /**
     * Restored from saved state only when keepLocationVisible was saved as true, and overwritten
     * with the latest trackpoint by followLastPoint.
     */
    public Location lastLocation;
    public Trackpoint lastTrackpoint;
    /**
     * When true, a follow call moves the camera once the point has left the visible region, even
     * without a forced zoom.
     */
    public boolean keepLocationVisible;
    public TrackStatsLoader locationHelper;
    public CallbackRef pendingRunnable;
    /**
     * Limit for the GPS message in onResume, compared with Location.getAccuracy in meters;
     * onTrackSelected replaces it.
     */
    public int accuracyThreshold = 200;
    /**
     * Raw list of Polyline. updateBounds skips null entries and non-finite points.
     */
    public final ArrayList routeSegments = new ArrayList<>();
    public boolean autoFollow = true;
    /**
     * Taken from the "paddingBottom" argument, applied to the wrapper layout and passed to the
     * bounds fit.
     */
    public int paddingBottom = 0;
    /**
     * While true, updateBounds does nothing; onRecordingStarted and onResume clear it.
     */
    public boolean skipBoundsFit = false;
    /**
     * While animating is true, follow requests overwrite queuedLatLng and OR their forceZoom into
     * queuedForceZoom instead of starting a second animation.
     */
    public boolean animating = false;
    public LatLng queuedLatLng = null;
    public boolean queuedForceZoom = false;
    /**
     * Volatile, so a write from one thread is visible to updateBounds on another; updateBounds
     * fits nothing until it is true.
     */
    public volatile boolean mapLoaded = false;

    @Override
    public final boolean onLoadingChanged(boolean isLoading) {
        return false;
    }

    @Override
    public final void onTrackLoaded(Track track) {
        this.track = track;
    }

    @Override
    public final void onTrackDeleted(int value) {
        // The work is posted to the UI thread and only while resumed; otherwise the event is
        // dropped.
        if (this.isResumed()) {
            FragmentActivity activity = this.getActivity();

            activity.runOnUiThread(new EmptyEntry(value, 3, this));
        }
    }

    @Override
    public final void onTrackSelected(int accuracyThreshold) {
        // The incoming value becomes the accuracy limit used by the signal check in onResume.
        this.accuracyThreshold = accuracyThreshold;
    }

    @Override
    public final void onTrackPointAdded(Trackpoint location) {
        // Only records the point; the map is left alone until an update event or a follow call.
        this.lastTrackpoint = location;
    }

    @Override
    public final void onTrackPointUpdated(Trackpoint location) {
        this.lastTrackpoint = location;
        // Updates touch the map, so they run only while resumed and go through runOnMain.
        if (this.isResumed()) {
            this.runOnMain(new androidx.appcompat.app.u_2(4, this, location));
        }
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        this.googleMap = map;
        // setMyLocationEnabled throws SecurityException without location permission, so the layer
        // is turned on only when fine location is granted.
        if (EasyPermissions.hasPermissions(this.getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            this.googleMap.setMyLocationEnabled(true);
        }
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
        this.googleMap.setBuildingsEnabled(true);
        this.googleMap.setOnCameraMoveStartedListener(new CallbackHolder(this, 18));
        this.googleMap.setOnCameraIdleListener(new SwitchableDelegate(this, 17));
        this.googleMap.setOnInfoWindowClickListener(new MatchAlertListener(this));
        this.googleMap.setMinZoomPreference(0);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Registers the callback directly on the map delegate.
        GoogleMap current = this.googleMap;
        // The map keeps a single camera-move-started listener, so this registration replaces the
        // CallbackHolder set above and is the one in effect.
        ReadyCallback readyCallback = new ReadyCallback(this);
        current.setOnCameraMoveStartedListener(readyCallback);

        // With no stored preference, the default 5 falls to the default branch of applyMapType,
        // which applies the silver style.
        this.applyMapType(this.prefs.getInt(this.getString(R.string.map_type_key), 5));

        StatsHostLink host = this.statsHost;
        // With a host attached, match data saved in the host activity's preferences is restored
        // and handed back to it for processing now that the map exists.
        if (host != null) {
            StatsActivity3 statsActivity = (StatsActivity3) host.source;
            MatchTrackData matchData = GeofenceHelper.restoreMatchTrackData(statsActivity.preferences);
            if (matchData != null) {
                statsActivity.processMatchData(matchData);
            }
        }

        this.googleMap.setOnMapLoadedCallback(new ReadyCallback(this));
    }

    @Override
    public final void onRecordingStarted() {
        // Prepares for a new recording. The first MapStartTask runs in any case. The follow queue,
        // the bounds flag and both last positions are then cleared, so nothing from the previous
        // recording is animated to. The second task runs only while resumed.
        this.lastTrackpoint = null;
        this.runOnMain(new MapStartTask(this, 1));
        this.animating = false;
        this.queuedLatLng = null;
        this.queuedForceZoom = false;
        this.skipBoundsFit = false;
        this.lastLocation = null;
        this.lastTrackpoint = null;
        if (this.isResumed()) {
            this.runOnMain(new MapStartTask(this, 0));
        }
    }

    @Override
    public final void onRecordingStopped() {
        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.runOnUiThread(
                    new TaskRunnable2(this, 18)
            );
        }
    }

    public final boolean isLoaderActive() {
        synchronized (this) {
            // True only when a provider is registered and reports recording; after onPause it is
            // false because trackLoader is null.
            boolean active = true;
            TrackDataProvider provider = this.trackLoader;
            if (provider == null || !provider.isRecording()) {
                active = false;
            }

            return active;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Short-circuit: the flag is read only when saved state exists, and otherwise
        // keepLocationVisible keeps its value; the saved location is restored only when the flag
        // was true.
        if (savedState != null
                && (this.keepLocationVisible = savedState.getBoolean("keep_current_location_visible_key", false))) {
            Location savedLocation = (Location) savedState.getParcelable("current_location_key");
            if (savedLocation != null) {
                this.lastLocation = savedLocation;
            }
        }

        if (this.googleMap == null) {
            // getMapAsync calls onMapReady later; it is skipped when a map is already held.
            this.getMapAsync(this);
        }

        FrameLayout overlay = new FrameLayout(this.getActivity());
        int transparent = this.getResources().getColor(
                android.R.color.transparent
        );

        overlay.setBackgroundColor(transparent);
        // The transparent view fills the wrapper (-1 is MATCH_PARENT) and is appended after the
        // map view, which onCreateView put at index 0, so it draws above the map.
        this.mapWrapper.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        View root = this.rootView;
        FloatingActionButton hudButton = (FloatingActionButton) root.findViewById(R.id.f_stats_map_hud);

        String hudMessage = "hudButton: " + hudButton;

        Object[] noArgs = new Object[0];
        LogTree appLogger = AppLog.logger;
        appLogger.debug(LogFormatter.logAndStartBuilder(appLogger, hudMessage, noArgs, "hudButton.getDrawable(): ")
                .append(hudButton.getDrawable()).toString());

        // Each button gets a LocationClickListener with its own index: 1 for the HUD button, 2 for
        // my-location, 3 to 7 for the map-type buttons, and 0 for the message panel in onResume.
        final int HUD_ON_LOCATION = 1;
        hudButton.setOnClickListener(
                new LocationClickListener(this, HUD_ON_LOCATION)
        );

        FragmentActivity hostActivity = this.getActivity();
        // 0 is VISIBLE and 8 is GONE, so the HUD button shows only when the host is
        // StatsActivity3.
        hudButton.setVisibility(hostActivity != null && hostActivity instanceof StatsActivity3 ? 0 : 8);

        this.myLocationButton = (FloatingActionButton) root.findViewById(R.id.f_stats_map_my_location);

        boolean hasLocationPermission = EasyPermissions.hasPermissions(this.getContext(),
                "android.permission.ACCESS_FINE_LOCATION");

        // Without fine location permission the my-location button is GONE.
        int visibility = 0;
        if (!hasLocationPermission) {
            visibility = 8;
        }

        this.myLocationButton.setVisibility(visibility);
        this.myLocationButton.setOnClickListener(new LocationClickListener(this, 2));

        // SRC_ATOP paints the opaque pixels of each icon in the same grey and keeps the icon's
        // shape.
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

        this.normalMapButton = (com.github.clans.fab.FloatingActionButton) root
                .findViewById(R.id.f_stats_map_normal);
        Drawable normalDrawable = this.getActivity().getDrawable(R.drawable.ic_map_black_24dp);
        int grey = this.getActivity().getColor(R.color.material_grey_600);
        normalDrawable.setColorFilter(grey, mode);
        this.normalMapButton.setImageDrawable(normalDrawable);
        this.normalMapButton.setOnClickListener(new LocationClickListener(this, 3));

        this.terrainMapButton = (com.github.clans.fab.FloatingActionButton) root
                .findViewById(R.id.f_stats_map_terrain);
        Drawable terrainDrawable = this.getActivity().getDrawable(R.drawable.ic_terrain_black_24dp);
        terrainDrawable.setColorFilter(this.getActivity().getColor(R.color.material_grey_600), mode);
        this.terrainMapButton.setImageDrawable(terrainDrawable);
        this.terrainMapButton.setOnClickListener(new LocationClickListener(this, 4));

        this.satelliteMapButton = (com.github.clans.fab.FloatingActionButton) root
                .findViewById(R.id.f_stats_map_satellite);
        Drawable satelliteDrawable = this.getActivity().getDrawable(R.drawable.ic_satellite_black_24dp);
        satelliteDrawable.setColorFilter(this.getActivity().getColor(R.color.material_grey_600), mode);
        this.satelliteMapButton.setImageDrawable(satelliteDrawable);
        this.satelliteMapButton.setOnClickListener(new LocationClickListener(this, 5));

        this.silverMapButton = (com.github.clans.fab.FloatingActionButton) root
                .findViewById(R.id.f_stats_map_silver);
        Drawable silverDrawable = this.getActivity().getDrawable(R.drawable.ic_brightness_high_black_24dp);
        silverDrawable.setColorFilter(this.getActivity().getColor(R.color.material_grey_600), mode);
        this.silverMapButton.setImageDrawable(silverDrawable);
        this.silverMapButton.setOnClickListener(new LocationClickListener(this, 6));

        this.nightMapButton = (com.github.clans.fab.FloatingActionButton) root
                .findViewById(R.id.f_stats_map_night);
        Drawable nightDrawable = this.getActivity().getDrawable(R.drawable.ic_dark_mode_24dp);
        nightDrawable.setColorFilter(this.getActivity().getColor(R.color.material_grey_600), mode);
        this.nightMapButton.setImageDrawable(nightDrawable);
        this.nightMapButton.setOnClickListener(new LocationClickListener(this, 7));

        this.mapFabMenu = (FloatingActionMenu) root.findViewById(R.id.f_stats_map_fab);
    }

    /**
     * Runs the task inline on the main thread. From any other thread it is posted to the activity,
     * and it is dropped if the fragment is no longer attached.
     */
    public final void runOnMain(Runnable task) {
        // Ensure all UI-affecting map calls happen on main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            FragmentActivity act = this.getActivity();
            if (act != null) {
                act.runOnUiThread(task);
            }
        }
    }

    /**
     * Maps the stored preference onto the map. 1 gives the normal type, 2 the hybrid type
     * (GoogleMap type 4) and 3 terrain, each clearing any custom style first. 4 loads the dark raw
     * style and any other value the silver style, and both leave the map type unchanged. googleMap
     * must be set, which holds for the call in onMapReady.
     */
    public final void applyMapType(int mapType) {
        switch (mapType) {
            case 1:
                this.googleMap.setMapStyle(null);
                this.googleMap.setMapType(1);
                break;
            case 2:
                this.googleMap.setMapStyle(null);
                this.googleMap.setMapType(4);
                break;
            case 3:
                this.googleMap.setMapStyle(null);
                this.googleMap.setMapType(3);
                break;
            case 4:
                this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this.getContext(), R.raw.dark_style));
                break;
            default:
                this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this.getContext(), R.raw.silver_style));
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        // The map's own state lives in a nested bundle under this key, written by
        // onSaveInstanceState, so SupportMapFragment receives only its own bundle.
        String stateKey = "com.synovia.mycartracks.mapStatsFragmentState";
        Bundle mapState;
        if (savedState != null) {
            mapState = savedState.getBundle(stateKey);
        } else {
            mapState = null;
        }

        super.onCreate(mapState);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // getInt returns 0 when the argument is absent, which adds no padding.
            this.paddingBottom = arguments.getInt("paddingBottom");
        }

        this.setHasOptionsMenu(true);

        this.mapDataHelper = new TrackOverlay(this.getActivity());
        this.prefs = PreferenceStore.getPreferences(this.getContext());
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        String stateKey = "com.synovia.mycartracks.mapStatsFragmentState";
        Bundle mapState = savedState != null ? savedState.getBundle(stateKey) : null;

        // super builds the map view from the unwrapped state. It is then inserted at index 0 of
        // the inflated wrapper so that every other child draws above it.
        this.mapContainer = (FrameLayout) super.onCreateView(inflater, container, mapState);

        this.rootView = inflater.inflate(R.layout.f_map_stats2, container, false);
        this.mapWrapper = (RelativeLayout) this.rootView.findViewById(R.id.f_map_stats_container);

        this.mapWrapper.addView(this.mapContainer, 0);
        int bottomPadding = this.paddingBottom;
        View wrapper = this.mapWrapper;
        if (wrapper != null) {
            // Only the bottom padding changes; the other three sides keep their layout values.
            wrapper.setPadding(wrapper.getPaddingLeft(), this.mapWrapper.getPaddingTop(),
                    this.mapWrapper.getPaddingRight(), bottomPadding);
        }

        this.messagePanel = (MessagePanelView) this.rootView.findViewById(R.id.f_stats_map_message);

        return this.rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregistering and nulling under the lock keeps isLoaderActive from seeing a provider
        // that no longer sends events.
        synchronized (this) {
            TrackDataProvider trackDataProvider = this.trackLoader;
            if (trackDataProvider != null) {
                trackDataProvider.unregisterListener(this);
            }

            this.trackLoader = null;
        }

        // A pending callback is handed to the loader's handler through LoaderTask before the
        // reference is dropped.
        CallbackRef pending = this.pendingRunnable;
        if (pending != null) {
            TrackStatsLoader pendingLoader = this.locationHelper;
            pendingLoader.handler.post(new LoaderTask(pendingLoader, pending, 1));
            this.pendingRunnable = null;
        }
        // locationHelper is created in onResume, which precedes onPause, so it is set here. Its
        // client is released and its content observer unregistered so no updates arrive while
        // paused.
        TrackStatsLoader loader = this.locationHelper;
        UpdatesClient client = loader.client;
        if (client != null) {
            client.release();
        }
        loader.contentResolver.unregisterContentObserver(loader.contentObserver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The host activity must implement TrackHolder, or this cast throws ClassCastException.
        long trackId = ((TrackHolder) this.getActivity()).getTrackId();

        String trackMessage = StringFormatter.concat("trackId: ", trackId);
        Object[] noArgs = new Object[0];
        LogTree appLogger = AppLog.logger;
        appLogger.debug(trackMessage, noArgs);

        synchronized (this) {
            this.trackLoader = ((TrackHolder) this.getActivity()).getTrack();
            // Listener events are limited to these four tables.
            EnumSet tables = EnumSet.of(
                    DatabaseTable.TRACKS_TABLE,
                    DatabaseTable.SAMPLED_IN_TRACK_POINTS_TABLE,
                    DatabaseTable.SAMPLED_OUT_TRACK_POINTS_TABLE,
                    DatabaseTable.PREFERENCE
            );
            this.trackLoader.registerListener(this, tables);
        }

        // A new loader is created on each resume and bound to the current looper; onPause releases
        // it.
        this.locationHelper = new TrackStatsLoader(this.getActivity(), Looper.myLooper());

        boolean isPermissionAccepted;
        // GPS counts as usable only with fine location permission and GPS switched on, and the
        // same result turns the map's my-location layer on or off.
        if (EasyPermissions.hasPermissions(this.getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            isPermissionAccepted = this.locationHelper.isGpsEnabled();
        } else {
            isPermissionAccepted = false;
        }

        GoogleMap map = this.googleMap;
        if (map != null) {
            map.setMyLocationEnabled(isPermissionAccepted);
        }

        String message;
        // A message is chosen only while recording; otherwise the panel is hidden.
        if (this.isLoaderActive()) {
            if (!isPermissionAccepted) {
                Context activity = this.getActivity();
                PlatformAdapter provider = PlatformAdapterFactory.getAdapter();
                // The message text depends on the platform adapter. The settings name inserted
                // into it depends on whether Google's location settings screen resolves (65536 is
                // PackageManager.MATCH_DEFAULT_ONLY). For example, if the screen resolves and the
                // adapter is a LocationModeAdapter with location mode 0, the name is
                // gps_google_location_settings. With a nonzero mode it is gps_location_access.
                int messageId = provider instanceof LocationModeAdapter
                        ? R.string.gps_disabled_location_mode
                        : R.string.gps_disabled;
                Intent gpsIntent = new Intent("com.google.android.gsf.GOOGLE_APPS_LOCATION_SETTINGS");
                int settingsId;
                if (activity.getPackageManager().resolveActivity(gpsIntent, 65536) != null) {
                    PlatformAdapter currentProvider = PlatformAdapterFactory.getAdapter();
                    if (!(currentProvider instanceof LocationModeAdapter)
                            || LocationSettingsIntents.getLocationMode(activity) == 0) {
                        settingsId = R.string.gps_google_location_settings;
                    } else {
                        settingsId = R.string.gps_location_access;
                    }
                } else {
                    settingsId = R.string.gps_location_access;
                }
                message = activity.getString(messageId, activity.getString(settingsId));
            } else {
                boolean hasFix;
                boolean accurate;
                // With GPS usable, a missing or stale location asks the user to wait for a signal.
                // A location without accuracy, or with accuracy at or above the limit, asks for a
                // better signal. For example, with a limit of 200, an accuracy of 150 shows no
                // message, and 200 or 250 shows the better-signal message.
                if (this.lastLocation == null) {
                    hasFix = false;
                    accurate = false;
                } else {
                    hasFix = !EmojiCompatLoader.isStale(this.lastLocation);
                    accurate = this.lastLocation.hasAccuracy()
                            && this.lastLocation.getAccuracy() < this.accuracyThreshold;
                }
                if (!hasFix) {
                    message = this.getString(R.string.gps_wait_for_signal);
                } else if (!accurate) {
                    message = this.getString(R.string.gps_wait_for_better_signal);
                } else {
                    message = null;
                }
            }
        } else {
            message = null;
        }

        if (message == null) {
            this.messagePanel.setVisibility(8);
        } else {
            this.messagePanel.setMessageText(message);
            this.messagePanel.setVisibility(0);

            // The panel is clickable only when GPS is not usable, through LocationClickListener
            // index 0.
            if (isPermissionAccepted) {
                this.messagePanel.setOnClickListener(null);
            } else {
                this.messagePanel.setOnClickListener(new LocationClickListener(this, 0));
            }
        }

        // The track is read again from the database on each resume, replacing what onTrackLoaded
        // stored.
        this.track = DatabaseProvider.get(this.getActivity()).getTrack(trackId);
        appLogger.debug("currentTrack: " + this.track);

        // Markers show only when not recording, and clearing skipBoundsFit lets the next
        // updateBounds fit the camera again.
        this.mapDataHelper.showMarkers = !this.isLoaderActive();
        this.skipBoundsFit = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The map fragment saves into its own bundle, which is nested under the key that onCreate
        // and onCreateView read; the location is saved as a copy.
        Bundle mapState = new Bundle();

        super.onSaveInstanceState(mapState);

        outState.putBundle("com.synovia.mycartracks.mapStatsFragmentState", mapState);
        outState.putBoolean("keep_current_location_visible_key", this.keepLocationVisible);
        if (this.lastLocation != null) {
            outState.putParcelable("current_location_key", new Location(this.lastLocation));
        }
    }

    @Override
    public final void onWaypointAdded(Trackpoint loc) {
        // The overlay is updated only while resumed; requireNonNull fails at once if onCreate has
        // not yet created the overlay.
        if (this.isResumed()) {
            TrackOverlay task = this.mapDataHelper;

            Objects.requireNonNull(task);
            this.runOnMain(
                    new DeferredTask(task, 8)
            );
        }
    }

    @Override
    public final boolean hasTrack(int value) {
        return false;
    }

    /**
     * Follows the latest trackpoint, which also becomes lastLocation. If forceZoom is false and
     * the point is still on screen or keepLocationVisible is false, it only passes the location to
     * mapCamera. Otherwise it moves the camera. For example, with forceZoom false,
     * keepLocationVisible true and the point off screen, the camera recentres at the current zoom.
     */
    public static void followLastPoint(StatsRecordingFragment fragment, boolean forceZoom) {
        Object[] args = new Object[]{forceZoom};
        AppLog.logger.debug("followLastPoint(), forceZoom: %s", args);

        if (fragment.googleMap != null && fragment.lastTrackpoint != null) {
            Location lastPoint = fragment.lastTrackpoint;
            fragment.lastLocation = lastPoint;

            LatLng latLng = new LatLng(lastPoint.getLatitude(), fragment.lastTrackpoint.getLongitude());

            // Without a forced zoom the camera only follows while the point stays visible.
            if (!forceZoom && (!fragment.keepLocationVisible
                    || fragment.googleMap != null && fragment.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng))) {
                if (fragment.mapCamera != null && fragment.lastLocation != null) {
                    fragment.mapCamera.onLocationChanged(fragment.lastLocation);
                }
                return;
            }

            // While an animation runs, only the newest target is kept, and the OR preserves a
            // forced zoom asked for by any queued call.
            if (fragment.animating) {
                fragment.queuedLatLng = latLng;
                fragment.queuedForceZoom = fragment.queuedForceZoom || forceZoom;
            } else {
                fragment.animateCamera(latLng, forceZoom);
            }
        }
    }

    /**
     * A fix of the my-location request (forceZoom on the first one): the map's location layer gets
     * it, and the camera moves to it when zooming in or when the location is to be kept in view but
     * is off screen. Without a map or a location it does nothing.
     */
    public static void followLastPoint2(StatsRecordingFragment fragment, boolean forceZoom) {
        Location location = fragment.lastLocation;
        if (fragment.googleMap == null || location == null) {
            return;
        }
        if (fragment.mapCamera != null) {
            fragment.mapCamera.onLocationChanged(location);
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (forceZoom || fragment.keepLocationVisible
                && !fragment.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
            if (fragment.animating) {
                fragment.queuedLatLng = latLng;
                fragment.queuedForceZoom = fragment.queuedForceZoom || forceZoom;
            } else {
                fragment.animateCamera(latLng, forceZoom);
            }
        }
    }

    /** The host screen that alert cards are shown on (StatsActivity3 through its map listener). */
    public final void setStatsHost(MyTracksProviderUtilsImpl link) {
        this.statsHost = new StatsHostLink(link.contentResolver);
    }

    /**
     * Sets animating before the animation starts, so follow calls that arrive during it are
     * queued. forceZoom moves to zoom level 16; otherwise the zoom is kept. MatchAlertListener
     * receives the animation's finish or cancel callback.
     */
    public final void animateCamera(LatLng latLng, boolean forceZoom) {
        animating = true;

        CameraUpdate camera = forceZoom ? CameraUpdateFactory.newLatLngZoom(latLng, 16.0f) : CameraUpdateFactory.newLatLng(latLng);
        GoogleMap map = googleMap;
        MatchAlertListener listener = new MatchAlertListener(this);

        map.animateCamera(camera, listener);
    }

    public final void updateBounds() {
        // Nothing is fitted while skipBoundsFit is set, before the map exists, or before it has
        // loaded.
        if (skipBoundsFit || googleMap == null || !mapLoaded) {
            return;
        }
        View container = mapContainer;
        // While the container has no width or height, a global layout listener is registered on
        // its live view tree and this call fits nothing.
        if (container == null || container.getWidth() == 0 || mapContainer.getHeight() == 0) {
            if (mapContainer != null && mapContainer.getViewTreeObserver().isAlive()) {
                mapContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                        new androidx.appcompat.view.menu.e_2(this, 3));
            }

            return;
        }
        ArrayList segments = routeSegments;
        LatLngBounds bounds = null;
        if (segments != null && !segments.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
            // so hasPoint guards the call; null segments and NaN or infinite coordinates are
            // skipped.
            boolean hasPoint = false;
            for (Object segmentItem : segments) {
                Polyline segment = (Polyline) segmentItem;
                if (segment == null) {
                    continue;
                }
                java.util.List points = segment.getPoints();
                for (Object pointItem : points) {
                    LatLng pt = (LatLng) pointItem;
                    if (pt == null || !Double.isFinite(pt.latitude) || !Double.isFinite(pt.longitude)) {
                        continue;
                    }
                    builder.include(pt);
                    hasPoint = true;
                }
            }

            if (hasPoint) {
                bounds = builder.build();
            }
        }

        // Used when no polyline supplied a usable point.
        if (bounds == null) {
            Track currentTrack = track;
            if (currentTrack != null) {
                // Fall back to the latitude/longitude extent of the trip statistics.
                TripStatistics statistics = currentTrack.stats;
                RangeTracker latitudeRange = statistics.latitudeRange;
                // LatLngBounds requires the southwest latitude to be no higher than the northeast
                // one, so min and max are put in order. Longitudes stay as stored, because a west
                // value greater than the east value is read as crossing the 180th meridian.
                double minLat = Math.min(latitudeRange.min, latitudeRange.max);
                RangeTracker latitudeSpan = statistics.latitudeRange;
                double maxLat = Math.max(latitudeSpan.min, latitudeSpan.max);
                RangeTracker longitudeRange = statistics.longitudeRange;
                double minLng = longitudeRange.min;
                double maxLng = longitudeRange.max;
                bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
            }
        }

        if (bounds != null) {
            // The fit runs on the main thread and is passed the bottom padding.
            MapFitTask fitTask = new MapFitTask(this, paddingBottom, 0, bounds);

            this.runOnMain(fitTask);
        }
    }
}
