/*
 * Shows a map of the selected track, drawing its sampled points through a MapOverlay and
 * optionally following the device location. onCreateView and onActivityCreated build the layout
 * and buttons. Each onResume registers with the activity's TrackDataHub and creates a new
 * LocationHelper, and onPause undoes both; the activity must implement TrackDataProvider. Hub
 * callbacks queue points on the overlay, and onNewTrackPointsDone draws them on the UI thread and
 * recenters the camera. The map object arrives later in a(c), which installs listeners and sets
 * the first camera position. The keepLocationVisible flag is shared by the button, the data
 * callbacks and the camera-idle listener, and decides whether later fixes move the camera.
 */
package com.synovia.mycartracks.fragment;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.google.android.gms.common.internal.af;
import com.google.android.gms.location.g;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.d;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.j;
import com.google.android.gms.maps.k;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.r;
import com.google.android.gms.maps.t;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.MessagePanelView;
import com.synovia.mycartracks.data.TrackDataHub;
import com.synovia.mycartracks.data.TrackDataListener;
import com.synovia.mycartracks.data.TrackDataType;
import com.synovia.mycartracks.support.MessageHelper;
import com.synovia.mycartracks.support.TrackDataProvider;
import com.synovia.mycartracks.support.api.ApiAdapterFactory;
import com.synovia.mycartracks.support.location.LocationHelper;
import com.synovia.mycartracks.support.location.LocationSettingsHelper;
import com.synovia.mycartracks.support.location.LocationUtils;
import com.synovia.mycartracks.support.map.MapOverlay;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * A fragment that shows a google map.
 */
public class MapStatsFragment extends j implements f, TrackDataListener {

    /**
     * Log tag; MapOverlay.TAG is used instead for queue failures.
     */
    private static final String TAG = MapStatsFragment.class.getSimpleName();
    /**
     * Key of the nested bundle that holds only the superclass's saved state, kept apart from this
     * fragment's own keys.
     */
    private static final String BUNDLE_STATE = "com.synovia.mycartracks.mapStatsFragmentState";

    /**
     * Replaced on every onResume by a lookup with the selected track id and by onTrackUpdated.
     * While it is null, both drawing and the initial camera move are skipped.
     */
    private Track currentTrack;
    // The keys used in the bundle.
    private static final String KEEP_CURRENT_LOCATION_VISIBLE_KEY = "keep_current_location_visible_key";
    /**
     * Written only when currentLocation is non-null, and read back only when the saved
     * keepLocationVisible flag is true.
     */
    private static final String CURRENT_LOCATION_KEY = "current_location_key";
    /**
     * Threshold for a good fix in updateMessagePanel; onMinAccuracyChanged replaces it. With the
     * default of 200, an accuracy of 150 is good, while 250 shows the better-signal message.
     */
    private int minAccuracy = 200;
    // the selected track's sample of points
    private ArrayList<com.google.android.gms.maps.model.d> mapPoints = new ArrayList<>();
    // the overlay manager
    private MapOverlay overlayManager;
    // true for the initial zoom.
    boolean initialCameraPending = true;
    // google map object
    private c googleMap;
    // myLocation over google map
    private d.a_2 myLocationSource;
    // latest location
    private Location latestLocation;
    // current location
    Location currentLocation;
    // The padding at the bottom of the map
    private int bottomPadding = 0;
    // The my location button view
    private FloatingActionButton myLocationButton;
    /**
     * The three map-type buttons only store a preference value, and this class never reads that
     * value back.
     */
    private FloatingActionButton normalMapButton;
    private FloatingActionButton terrainMapButton;
    private FloatingActionButton satelliteMapButton;
    /**
     * Assigned last in onActivityCreated; the landscape check in onResume and the button listeners
     * read it.
     */
    FloatingActionMenu mapTypeMenu;

    // The view that shows message providing information on the map
    private MessagePanelView messagePanel;
    // The if location should be continuously visible on the map
    boolean keepLocationVisible;
    /**
     * Holds only the continuous-update callback set by the My Location button, so that the next
     * click or onPause can remove it. The one-shot last-location callback is never stored here.
     */
    g locationCallback;
    // The observer that tracks track recording.
    private TrackDataHub statsObserver;
    // The container of the mapView.
    private RelativeLayout mapContainer;
    // The mapView.
    View mapView;
    // The helper class that provides access to the device current location.
    LocationHelper locationSource;
    // The root view of this fragment.
    private View rootView;

    /**
     * Creates a bundle with the paddingBottom as a stored parameter
     *
     * @param paddingBottom padding at the bottom of the map
     * @return Bundle containting paddingBottom of the map
     */
    public static final Bundle createArguments(int paddingBottom) {
        // The "paddingBottom" key must match the one read in onCreate.
        Bundle bundle = new Bundle();
        bundle.putInt("paddingBottom", paddingBottom);
        return bundle;
    }

    /**
     * Runs before onCreateView, so bottomPadding and overlayManager exist by the time the view is
     * built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass receives only its own nested bundle, as saved by onSaveInstanceState,
        // rather than the whole state.
        super.onCreate(getSavedState(savedInstanceState));

        // initializing paddingBottom
        Bundle args = getArguments();
        // Without arguments, bottomPadding stays 0.
        if (args != null) {
            bottomPadding = args.getInt("paddingBottom");
        }
        setHasOptionsMenu(true);

        // One overlay per fragment instance. It keeps its location queues across pause and resume,
        // and only clearTrackPoints empties them.
        overlayManager = new MapOverlay(getActivity());
    }

    /**
     * Builds the fragment's own layout and places the superclass's map view inside it, under the
     * other children.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Gets the map view from the superclass before the root layout exists, so it can be
        // inserted into the container below.
        mapView = super.onCreateView(inflater, container, getSavedState(savedInstanceState));

        // Creating the root view.
        rootView = inflater.inflate(R.layout.f_map_stats, container, false);

        // Adding the map view to the map container.
        mapContainer = (RelativeLayout) rootView.findViewById(R.id.f_map_stats_container);
        // Index 0 puts the map first in drawing order, so the buttons and message panel declared
        // in the layout draw on top of it.
        mapContainer.addView(mapView, 0);
        // Setting the padding at the bottom.
        int paddingBottom = (int) bottomPadding;
        if (mapContainer != null) {
            // Only the bottom padding changes; the other three sides keep their layout values.
            mapContainer.setPadding(mapContainer.getPaddingLeft(), mapContainer.getPaddingTop(),
                    mapContainer.getPaddingRight(), paddingBottom);
        }

        // Move the My Location button
        try {
            // Looks up views inside the map view by fixed ids. If the first lookup returns null,
            // getParent throws, and the catch below leaves the layout untouched, as it does for a
            // failed cast.
            final View view = ((View) mapView.findViewById(1).getParent()).findViewById(4);
            if (view != null) {
                // Getting LayoutParams
                final RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // the button is moved from the top to the bottom
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                // A value of -1 is RelativeLayout.TRUE, and the call above with 0 removes the top
                // alignment. Together they pin the view to the bottom of its parent, with a
                // 300-pixel bottom margin.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                rlp.setMargins(0, 0, 0, 300);
            }
        } catch (Exception ignore) {
            // Just do nothing.
        }

        // Configuring the message panel.
        messagePanel = (MessagePanelView) rootView.findViewById(R.id.f_stats_map_message);
        // return rootView
        return rootView;
    }

    /**
     * Restores the location-follow state, requests the map if none is held yet, and sets up the
     * four floating buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Getting values from the bundle
        if (savedInstanceState != null) {
            // The saved location is restored only when following was on. Otherwise currentLocation
            // stays null, and the next fix counts as a first fix in setCurrentLocation.
            keepLocationVisible = savedInstanceState.getBoolean(KEEP_CURRENT_LOCATION_VISIBLE_KEY, false);
            if (keepLocationVisible) {
                Location location = savedInstanceState.getParcelable(CURRENT_LOCATION_KEY);
                if (location != null) {
                    setCurrentLocation(location);
                }
            }
        }
        // Since googleMap is assigned only in a(c), a null here means the map has not been
        // delivered yet.
        if (googleMap == null) {
            // Requesting the map asynchronously
            af.b("getMapAsync must be called on the main thread.");
            // The fragment passes itself, as an implementation of f, either directly to the
            // delegate's a member or into its d list when that member is still null.
            j.b mapFragmentDelegate = a;
            if (mapFragmentDelegate.a != null) {
                mapFragmentDelegate.a.a(this);
            } else {
                mapFragmentDelegate.d.add(this);
            }
        }

        // Creating a transparent view to be on top of a MapView
        View transparentOverlay = new FrameLayout(getActivity());
        // An empty transparent FrameLayout that covers the whole container and is added after the
        // map, so it draws above it.
        transparentOverlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mapContainer.addView(transparentOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Creating My Location button.
        myLocationButton = (FloatingActionButton) rootView.findViewById(R.id.f_stats_map_my_location);

        // Each button below repeats the same pattern: load a black icon, tint it grey with
        // SRC_ATOP, and set it on the button.
        @SuppressWarnings("deprecation") Drawable drawableMyLocation = ContextCompat.getDrawable(getActivity(), R.drawable.ic_my_location_black_24dp);
        @SuppressWarnings("deprecation") int colorMyLocation = ContextCompat.getColor(getActivity(), R.color.material_grey_600);
        drawableMyLocation.setColorFilter(colorMyLocation, PorterDuff.Mode.SRC_ATOP);

        myLocationButton.setImageDrawable(drawableMyLocation);

        // Configuring listener for My Location button.
        myLocationButton.setVisibility(EasyPermissions.hasPermissions(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) ? View.VISIBLE : View.GONE);

        myLocationButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // When location is off, the click only shows a hint and closes the menu;
                // keepLocationVisible and the callbacks are left as they are.
                if (!locationSource.isLocationEnabled()) {
                    MessageHelper.showMessage(LocationSettingsHelper.getEnableLocationMessage(getActivity()), getActivity());
                    if (mapTypeMenu != null) {
                        mapTypeMenu.close(true);
                    }
                    return;
                }
                // If track not recording, getting the last location.
                keepLocationVisible = true;
                // Removes any earlier continuous subscription, so repeated clicks never stack
                // several update callbacks.
                if (locationCallback != null) {
                    locationSource.removeLocationUpdates(locationCallback);
                    locationCallback = null;
                }
                // While recording, the track data already delivers fixes through
                // onNewTrackPointsDone, so a single last location is enough here, and it always
                // forces the zoom to 18.
                if (isTrackRecording()) {
                    LocationHelper source = locationSource;

                    g trackingCallback = location -> {
                        if (isResumed()) {
                            setCurrentLocation(location);
                            centerOnLocation(true);
                        }
                    };
                    source.requestLastLocation(trackingCallback);
                } else {
                    // When not recording, this registers continuous updates. The zoom is forced
                    // only on the first fix, and after that the camera moves only if the fix
                    // leaves the visible area.
                    locationCallback = location -> {
                        if (isResumed()) {
                            boolean forceRecenter = setCurrentLocation(location);
                            centerOnLocation(forceRecenter);
                        }
                    };
                    // Clearing this first makes the next fix a first fix. For example, with the
                    // field now null, the first update makes setCurrentLocation return true and
                    // centerOnLocation zooms to 18; later updates return false.
                    currentLocation = null;
                    LocationHelper source = locationSource;
                    g callback = locationCallback;
                    source.requestLocationUpdates(callback);
                }
                if (mapTypeMenu != null) {
                    mapTypeMenu.close(true);
                }
            }
        });

        // Creating Normal Map button.
        normalMapButton = (FloatingActionButton) rootView.findViewById(R.id.f_stats_map_normal);
        // Normal stores 1, satellite stores 2 and terrain stores 3 under map_type_key in the
        // "com.synovia.mycartracks" preferences. commit writes synchronously before the menu
        // closes.
        @SuppressWarnings("deprecation") Drawable drawablenormalMapButton = ContextCompat.getDrawable(getActivity(), R.drawable.ic_map_black_24dp);
        @SuppressWarnings("deprecation") int colornormalMapButton = ContextCompat.getColor(getActivity(), R.color.material_grey_600);
        drawablenormalMapButton.setColorFilter(colornormalMapButton, PorterDuff.Mode.SRC_ATOP);
        normalMapButton.setImageDrawable(drawablenormalMapButton);
        // Configuring listener for Normal Map button.
        normalMapButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit()
                        .putInt(getString(R.string.map_type_key), 1)
                        .commit();
                // mapTypeMenu is assigned at the end of this method, before any click can arrive.
                mapTypeMenu.close(true);
            }
        });
        // Creating Terrain Map button.
        terrainMapButton = (FloatingActionButton) rootView.findViewById(R.id.f_stats_map_terrain);
        @SuppressWarnings("deprecation") Drawable drawableterrainMapButton = ContextCompat.getDrawable(getActivity(), R.drawable.ic_terrain_black_24dp);
        @SuppressWarnings("deprecation") int colorterrainMapButton = ContextCompat.getColor(getActivity(), R.color.material_grey_600);
        drawableterrainMapButton.setColorFilter(colorterrainMapButton, PorterDuff.Mode.SRC_ATOP);
        terrainMapButton.setImageDrawable(drawableterrainMapButton);

        // Configuring listener for Terrain Map button.
        terrainMapButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit()
                        .putInt(getString(R.string.map_type_key), 3)
                        .commit();
                mapTypeMenu.close(true);
            }
        });
        // Creating Satellite Map button.
        satelliteMapButton = (FloatingActionButton) rootView.findViewById(R.id.f_stats_map_satellite);
        @SuppressWarnings("deprecation") Drawable drawablesatelliteMapButton = ContextCompat.getDrawable(getActivity(), R.drawable.ic_satellite_black_24dp);
        @SuppressWarnings("deprecation") int colorsatelliteMapButton = ContextCompat.getColor(getActivity(), R.color.material_grey_600);
        drawablesatelliteMapButton.setColorFilter(colorsatelliteMapButton, PorterDuff.Mode.SRC_ATOP);
        satelliteMapButton.setImageDrawable(drawablesatelliteMapButton);

        // Configuring listener for Satellite Map button.
        satelliteMapButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                getActivity().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit()
                        .putInt(getString(R.string.map_type_key), 2)
                        .commit();
                mapTypeMenu.close(true);
            }
        });

        // Map Type Menu
        mapTypeMenu = (FloatingActionMenu) rootView.findViewById(R.id.f_stats_map_fab);

    }

    /**
     * Starts observing first, because isTrackRecording returns false while statsObserver is null.
     * The message panel, the overlay's trackStopped flag and the recenter check all depend on that
     * answer.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        final TrackDataProvider ma = (TrackDataProvider) getActivity();
        long trackId = ma.getSelectedTrackId();

        // start the obsever
        startObservingTracks();

        // starting the location source
        locationSource = new LocationHelper(getActivity(), Looper.myLooper());

        // Without the fine-location permission, location counts as disabled for both the map call
        // and the message panel.
        boolean isLocationEnabled = false;
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            isLocationEnabled = locationSource.isLocationEnabled();
        }
        // Before a(c) has run there is no map, and a(c) performs the same permission-gated call
        // itself.
        if (googleMap != null) {
            googleMap.a(isLocationEnabled);
        }

        // if location is not enabled set message to user
        updateMessagePanel(isLocationEnabled);

        // finding track by id
        currentTrack = com.google.android.apps.mytracks.content.b.a_2.a(getActivity()).n(trackId);
        Log.d(TAG, "currentTrack: " + currentTrack);
        // Recomputed on each resume, so the overlay knows whether recording stopped while the
        // fragment was paused.
        overlayManager.trackStopped = !isTrackRecording();

        // Recenters with a forced zoom only when following was on, a fix is known and recording
        // continues. Otherwise, if the map has handed over its location listener, that listener is
        // given a new Location carrying no coordinates.
        if (keepLocationVisible && currentLocation != null && isTrackRecording()) {
            centerOnLocation(true);
        } else if (myLocationSource != null) {
            myLocationSource.a(new Location(""));
        }
        // adjusting the layout depending on the context
        if (mapTypeMenu != null) {
            // The map-type menu is hidden in landscape and shown in any other orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mapTypeMenu.setVisibility(View.GONE);
            } else {
                mapTypeMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The superclass writes into a separate bundle stored under BUNDLE_STATE, which getSavedState
     * extracts for onCreate and onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle bundle = new Bundle();
        super.onSaveInstanceState(bundle);
        outState.putBundle(BUNDLE_STATE, bundle);
        outState.putBoolean(KEEP_CURRENT_LOCATION_VISIBLE_KEY, keepLocationVisible);
        if (currentLocation != null) {
            // A copy is saved, not the field itself.
            outState.putParcelable(CURRENT_LOCATION_KEY, new Location(currentLocation));
        }
    }

    /*
     * Gets a saved instance state bundle
     */
    private static Bundle getSavedState(Bundle savedInstanceState) {
        // Returns null both when there is no saved state and when the bundle lacks the nested
        // entry.
        return savedInstanceState != null ? savedInstanceState.getBundle(BUNDLE_STATE) : null;
    }

    /**
     * Undoes onResume: stops hub callbacks, removes the continuous location callback and tears
     * down the helper's client and content observer through its fields.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopObservingTracks();

        // unregister location source
        if (locationCallback != null) {
            locationSource.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
        LocationHelper source = locationSource;
        if (source.locationClient != null) {
            source.locationClient.g();
        }
        source.contentResolver.unregisterContentObserver(source.contentObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // do nothing
    }

    /**
     * Only stores the track; drawing waits for onNewTrackPointsDone.
     */
    @Override
    public void onTrackUpdated(Track _currentTrack) {
        currentTrack = _currentTrack;
    }

    /**
     * Empties both overlay queues and re-arms the initial camera move, so the next batch of points
     * is framed again.
     */
    @Override
    public void clearTrackPoints() {
        latestLocation = null;
        if (isResumed()) {
            MapOverlay overlay = overlayManager;
            // Both queues are cleared while holding the lock on locations, so any code that
            // synchronizes on that same object never sees one queue cleared and the other not.
            synchronized (overlay.locations) {
                overlay.locations.clear();
                overlay.pendingLocations.clear();
            }
            initialCameraPending = true;
        }
    }

    /**
     * Called by the hub for each sampled-in point. Points are queued only while resumed, but
     * latestLocation is updated every time.
     */
    @Override
    public void onSampledInTrackPoint(final Location loc) {
        latestLocation = loc;
        // offer returns false instead of throwing when the queue refuses the element; such a point
        // is logged and dropped.
        if (isResumed() && !overlayManager.pendingLocations.offer(new MapOverlay.CachedLocation(loc))) {
            Log.e(MapOverlay.TAG, "Unable to add to pendingLocations.");
        }
    }

    /**
     * Points outside the sample are never drawn; they only update the latest location used for
     * recentering.
     */
    @Override
    public void onSampledOutTrackPoint(final Location loc) {
        latestLocation = loc;
    }

    /**
     * Queues a CachedLocation built with no location; the location passed in is not used.
     */
    @Override
    public void onSegmentSplit(Location loc) {
        if (isResumed() && !overlayManager.pendingLocations.offer(new MapOverlay.CachedLocation())) {
            Log.e(MapOverlay.TAG, "Unable to add to pendingLocations.");
        }
    }

    /**
     * Called after a batch of points. It draws the queued points and, while recording, follows the
     * newest fix.
     */
    @Override
    public void onNewTrackPointsDone() {
        if (!isResumed()) {
            return;
        }
        // isResumed is checked again inside the Runnable, because the fragment may pause between
        // posting and running.
        getActivity().runOnUiThread(() -> {
            if (!isResumed()) {
                return;
            }
            if (googleMap == null || currentTrack == null) {
                return;
            }
            // The initial-zoom flag is cleared only once update reports that the zoom happened, so
            // a batch that could not perform it leaves the request pending.
            boolean performedInitialZoom = overlayManager.update(googleMap, mapPoints, initialCameraPending);
            if (performedInitialZoom) {
                initialCameraPending = false;
            }
            if (latestLocation == null || !isTrackRecording()) {
                return;
            }
            // A first fix during recording turns following on and forces the zoom. Later fixes
            // move the camera only while following is on and the fix is out of view.
            boolean forceRecenter = setCurrentLocation(latestLocation);
            if (forceRecenter) {
                keepLocationVisible = true;
            }
            centerOnLocation(forceRecenter);
            updateMessagePanel(true);
        });
    }

    @Override
    public boolean onSelectedChanged(boolean selected) {
        // not used
        return false;
    }

    /**
     * Stores the new threshold for the next updateMessagePanel call; the return value is always
     * false.
     */
    @Override
    public boolean onMinAccuracyChanged(int minAccuracy) {
        this.minAccuracy = minAccuracy;
        return false;
    }

    @Override
    public boolean onAutoResumeTrackTimeoutChanged(int autoResumeTrackTimeout) {
        // not used
        return false;
    }

    /**
     * Applies a zoom value from the hub to the map on the UI thread; the return value is always
     * false.
     */
    @Override
    public boolean onZoomChanged(final int zoom) {
        if (!isResumed()) {
            return false;
        }
        getActivity().runOnUiThread(() -> {
            if (!isResumed()) {
                return;
            }
            if (googleMap == null) {
                return;
            }
            // A RemoteException from the map call is rethrown as the unchecked model.e, so it ends
            // the Runnable instead of being ignored.
            try {
                googleMap.a.a(zoom);
            } catch (RemoteException e) {
                throw new com.google.android.gms.maps.model.e(e);
            }
        });
        return false;
    }

    /**
     * Starts to observe the tracks.
     */
    private synchronized void startObservingTracks() {
        // Registers for tracks, sampled-in points, sampled-out points and preferences; only these
        // four types reach the listener methods above.
        statsObserver = ((TrackDataProvider) getActivity()).getTrackDataHub();
        statsObserver.registerTrackDataListener(this, EnumSet.of(
                TrackDataType.TRACKS_TABLE,
                TrackDataType.SAMPLED_IN_TRACK_POINTS_TABLE,
                TrackDataType.SAMPLED_OUT_TRACK_POINTS_TABLE,
                TrackDataType.PREFERENCE));
    }

    /**
     * Stops observering the tracks.
     */
    private synchronized void stopObservingTracks() {
        // Safe to call twice; statsObserver ends null either way, so isTrackRecording then returns
        // false.
        if (statsObserver != null) {
            statsObserver.unregisterTrackDataListener(this);
        }
        statsObserver = null;
    }

    /**
     * Is a track recording?
     */
    final synchronized boolean isTrackRecording() {
        // Synchronized on the fragment, like start and stop, so statsObserver is read consistently
        // when the callbacks arrive on another thread.
        return statsObserver != null && statsObserver.isSelectedTrackRecording();
    }

    /*
     * Sets current location. Returns true if this is a new current location.
     */
    private boolean setCurrentLocation(Location currentLocation) {
        // Returns true only on a change from null to non-null. For example, null then A gives
        // true, A then B gives false, and A then null gives false.
        boolean firstLocation = this.currentLocation == null && currentLocation != null;
        this.currentLocation = currentLocation;
        return firstLocation;
    }

    /*
     * Is the location visible? Currently only applies to Google Maps.
     */
    private boolean isLocationVisible(Location currentLocation) {
        // With no map or no location, the location counts as not visible, which makes
        // centerOnLocation move the camera when following is on.
        if (currentLocation == null || googleMap == null) {
            return false;
        }
        LatLng curLocInMap = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        // The first value of the point must lie between the first values of the two bound corners.
        // If mapBounds.a.b exceeds mapBounds.b.b, the second range wraps, and a value passes when
        // it is at least the first or at most the second. For example, with 170 and -170, the
        // value 175 passes and 0 fails.
        LatLngBounds mapBounds = googleMap.e().a().e;
        // the longitude range may wrap around the antimeridian
        return mapBounds.a.a <= curLocInMap.a && curLocInMap.a <= mapBounds.b.a
                && (mapBounds.a.b <= mapBounds.b.b ? mapBounds.a.b <= curLocInMap.b
                && curLocInMap.b <= mapBounds.b.b : mapBounds.a.b <= curLocInMap.b
                || curLocInMap.b <= mapBounds.b.b);
    }

    /**
     * Centers map on location.
     *
     * @param forceZoom force zooming to 18
     */
    private void centerOnLocation(final boolean forceZoom) {
        // All map access is posted to the UI thread, since callers include location callbacks.
        getActivity().runOnUiThread(() -> {
            if (!isResumed()) {
                return;
            }
            // myLocationSource is non-null only between the map's two callbacks on the listener
            // installed in a(c).
            if (googleMap == null || myLocationSource == null || currentLocation == null) {
                return;
            }
            myLocationSource.a(currentLocation);
            // Moves the camera when forced, or when following is on and the location has left the
            // visible bounds. Otherwise only the location listener is updated.
            if (forceZoom || (keepLocationVisible && !isLocationVisible(currentLocation))) {
                LatLng center = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                // A forced move uses zoom 18; otherwise the single-argument factory is used, which
                // takes no zoom level.
                com.google.android.gms.maps.a_2 cameraUpadte = forceZoom
                        ? com.google.android.gms.maps.b.a(center, 18.0F)
                        : com.google.android.gms.maps.b.a(center);
                try {
                    googleMap.a.b(cameraUpadte.a);
                } catch (RemoteException e) {
                    throw new com.google.android.gms.maps.model.e(e);
                }
            }
        });
    }

    /**
     * Zooms to the current track.
     */
    void zoomToTrack() {
        // Returns early until the view has a measured size, which is why a(c) waits for a global
        // layout before calling this.
        if (googleMap == null || currentTrack == null || currentTrack.a < 2 || mapView == null || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            return;
        }
        Log.d(TAG, "googleMap: " + googleMap);
        Log.d(TAG, "currentTrack: " + currentTrack);
        Log.d(TAG, "currentTrack.getNumberOfPoints() < 2: " + (currentTrack.a < 2));
        Log.d(TAG, "mapView: " + mapView);
        Log.d(TAG, "mapView.getWidth() == 0: " + (mapView.getWidth() == 0));
        Log.d(TAG, " mapView.getHeight() == 0: " + (mapView.getHeight() == 0));
        TripStatistics stats = currentTrack.n;
        int latSpanE6 = stats.f() - stats.e();
        int lonSpanE6 = stats.d() - stats.c();
        // Each span must be positive and below its limit. A span of 0, when both values match, or
        // a negative one returns without moving the camera.
        if (latSpanE6 <= 0 || latSpanE6 >= 180E6 || lonSpanE6 <= 0 || lonSpanE6 >= 360E6) {
            return;
        }
        // Builds two corners from the statistics, and the bounds builder below includes both
        // before the camera fits them to the map view's current width and height.
        LatLng southWest = new LatLng(stats.j.a, stats.k.a);
        LatLng northEast = new LatLng(stats.j.b, stats.k.b);

        // zooms to the bounds of the selected track by the user
        com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b.a(
                LatLngBounds.a().a(southWest).a(northEast).a(),
                mapView.getWidth(), mapView.getHeight());
        googleMap.a(cameraUpdate);
    }

    /**
     * Updates the message panel.
     *
     * @param isLocationEnabled true if location is enabled.
     */
    private void updateMessagePanel(boolean isLocationEnabled) {
        // A null message hides the panel. A message is only ever set while recording.
        String message = null;
        if (isTrackRecording()) {
            if (!isLocationEnabled) {
                message = LocationSettingsHelper.getLocationDisabledMessage(getActivity());
            } else {
                // Checks in order: without a valid fix it asks to wait for a signal; with a fix
                // whose accuracy is missing or not below minAccuracy it asks for a better signal;
                // otherwise no message is shown.
                boolean hasFix = currentLocation != null && !LocationUtils.isInvalidLocation(currentLocation);
                boolean hasGoodFix = currentLocation != null && currentLocation.hasAccuracy() && currentLocation.getAccuracy() < minAccuracy;
                if (!hasFix) {
                    message = getString(R.string.gps_wait_for_signal);
                } else if (!hasGoodFix) {
                    message = getString(R.string.gps_wait_for_better_signal);
                }
            }
        }
        if (message == null) {
            messagePanel.setVisibility(View.GONE);
        } else {
            messagePanel.setMessageText(message);
            messagePanel.setVisibility(View.VISIBLE);
            // Show location settings
            if (isLocationEnabled) {
                // The panel opens location settings on click only when location is disabled;
                // otherwise any earlier click handler is removed.
                messagePanel.setOnClickListener(null);
            } else {
                messagePanel.setOnClickListener(v -> {
                    if (isResumed()) {
                        startActivity(LocationSettingsHelper.getLocationSettingsIntent(getActivity()));
                    }
                });
            }
        }
    }

    /**
     * Receives the map after the request in onActivityCreated. It installs the location-source and
     * camera-idle listeners and then sets the first camera position.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void a(final c googleMap) {

        // This is the only assignment of the field, so every map access elsewhere stays skipped
        // until this line runs.
        this.googleMap = googleMap;

        // Location blue dot permission
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.googleMap.a(true);
        }

        // Configuring the ui setting.
        k googleMapSettings = this.googleMap.d();
        // A RemoteException from any map call in this method is rethrown as the unchecked model.e.
        try {
            googleMapSettings.a.b();
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.e(e);
        }

        this.googleMap.c();

        // To Receive events, set myLocationSource listener.
        d locationSourceListener = new d() {
            // The map hands over its listener here, and centerOnLocation pushes locations into it.
            // The second method clears the field, after which centerOnLocation does nothing.
            @Override
            public void a(d.a_2 listener) {
                myLocationSource = listener;
            }

            @Override
            public void a() {
                myLocationSource = null;
            }
        };
        try {
            this.googleMap.a.a(new r(locationSourceListener));
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.e(e);
        }

        // Setting the camera idle listener.
        c.a_2 cameraIdleListener = new c.a_2() {
            // Once the camera stops with the current location out of view, following is turned
            // off, so later fixes no longer pull the camera back.
            @Override
            public void a() {
                if (!isResumed()) {
                    return;
                }
                if (keepLocationVisible && currentLocation != null && !isLocationVisible(currentLocation)) {
                    keepLocationVisible = false;
                }
            }
        };
        try {
            this.googleMap.a.a(new t(cameraIdleListener));
        } catch (RemoteException e) {
            throw new com.google.android.gms.maps.model.e(e);
        }

        Log.d(TAG, "1googleMap: " + googleMap);
        Log.d(TAG, "1currentTrack: " + currentTrack);
        Log.d(TAG, "1mapView: " + mapView);
        // The check uses the parameter, which shadows the field. Without a track, the camera keeps
        // its default position.
        if (googleMap == null || currentTrack == null) {
            return;
        }
        Log.d(TAG, "1currentTrack.getNumberOfPoints() < 2: " + (currentTrack.a < 2));
        // With fewer than 2 in currentTrack.a, the track cannot be framed, so the camera goes to
        // the last known location, or to the fixed coordinates when that is null.
        if (currentTrack.a < 2) {
            // Moving the camera to the last known location or to a default position

            Location location = com.google.android.apps.mytracks.content.b.a_2.a(getActivity()).e();
            LatLng target = location != null ?
                    new LatLng(location.getLatitude(), location.getLongitude())
                    : new LatLng(37.423, -122.084);
            // Passes googleMap.a() as the second argument, the same position that centerOnLocation
            // fills with 18.
            googleMap.a(
                    com.google.android.gms.maps.b.a(target, googleMap.a()));
        } else {
            if (mapView != null) {
                // zoomToTrack needs a non-zero size. If the view is not measured yet, this waits
                // for the first global layout instead.
                if (mapView.getWidth() != 0 && mapView.getHeight() != 0) {
                    zoomToTrack();
                } else if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (!isResumed()) {
                                return;
                            }
                            // The listener removes itself on its first run while resumed, so the
                            // track is framed only once per map delivery; the zoom itself is
                            // posted to the UI thread.
                            ApiAdapterFactory.getApiAdapter().removeGlobalLayoutListener(mapView.getViewTreeObserver(), this);
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!isResumed()) {
                                        return;
                                    }
                                    zoomToTrack();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

}
