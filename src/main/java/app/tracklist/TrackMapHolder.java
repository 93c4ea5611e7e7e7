package app.tracklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import app.callbacks.CallbackAdapter;
import app.kml.KmlWriter;
import app.log.AppLog;
import logging.Logger;
import com.google.android.gms.maps.GoogleMap;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.ui2.CallbackHolder;
import logging.LogFormatter;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;
import provider.Track2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Embedded {@link MapView} per list row: loads the track's points off the main thread, draws the
 * path and recenters the map.
 *
 * <p>{@link #version} and {@link #requestCounter} let pending work detect that the row was
 * rebound.
 *
 * <p>{@link #renderedTrackId}, {@link #renderedColor} and {@link #renderedPointCount} describe what
 * the map currently shows: when a rebind asks for the same track and colour and the map type did
 * not change, the placeholder is hidden and the drawing is skipped.
 */
public final class TrackMapHolder {

  public static final AtomicInteger idCounter = new AtomicInteger(1);

  /**
   * Two fixed worker threads shared by all rows. The queue holds 64 tasks; when it is full the
   * oldest queued task is dropped, so loads for rows that scrolled away give way to new ones.
   */
  public static final ThreadPoolExecutor ROUTE_EXECUTOR =
      new ThreadPoolExecutor(
          2,
          2,
          30L,
          TimeUnit.SECONDS,
          new LinkedBlockingQueue<>(64),
          new PreviewThreadFactory(),
          new ThreadPoolExecutor.DiscardOldestPolicy());

  /**
   * One route cache for all holders, so a track bound again in another row reuses its loaded
   * points.
   */
  public static final CallbackHolder ROUTE_CACHE = new CallbackHolder(27);

  public final KmlWriter routeLoader;
  public final ViewStub mapStub;
  public final SharedPreferences preferences;
  public final AtomicInteger requestCounter = new AtomicInteger(0);

  public volatile long version = 0L;
  public long boundTrackId = -1L;

  public View rowView;
  public final Context context;
  public MapView mapView;
  public GoogleMap googleMap;
  public boolean mapInitialized;
  public View placeholderView;

  /** Last applied map type; {@code Integer.MIN_VALUE} means none has been applied yet. */
  public int mapType = Integer.MIN_VALUE;

  /** Track whose path is currently drawn on the map, -1 if none. */
  public long renderedTrackId = -1L;

  /** Line colour of the drawn path, {@code Integer.MIN_VALUE} if none. */
  public int renderedColor = Integer.MIN_VALUE;

  /** Number of drawn points; 0 when the map was only centered, -1 if nothing was drawn. */
  public int renderedPointCount = -1;

  public TrackMapHolder(
      View parent,
      ViewStub stub,
      SharedPreferences preferences,
      MyTracksProviderUtilsImpl myTracksProviderUtils) {
    // Loader callbacks are posted through this handler to the main thread.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    context = parent.getContext();
    mapStub = stub;
    this.preferences = preferences;
    routeLoader =
        new KmlWriter(
            context.getApplicationContext(),
            myTracksProviderUtils,
            ROUTE_CACHE,
            mainHandler,
            ROUTE_EXECUTOR);
  }

  /**
   * Invalidates previously queued work by bumping {@code requestCounter} and {@code version}. With
   * {@code resetFastPath} the bound track is forgotten as well.
   */
  public final void advanceVersion(boolean resetFastPath) {
    // Pending tasks compare these values with the ones they started with; incrementing either
    // makes them stale.
    requestCounter.incrementAndGet();
    version++;
    if (resetFastPath) {
      boundTrackId = -1L;
    }
  }

  /**
   * Disables the map's controls and applies the saved map type and style. Returns whether the map
   * type differs from the last applied one.
   */
  public final boolean applyMapType() {
    final GoogleMap map = googleMap;
    // No map yet: nothing is applied and no type change is reported.
    if (map == null) return false;

    // The preview is static, so every control and gesture is switched off on each call.
    map.setMyLocationEnabled(false);
    map.getUiSettings().setCompassEnabled(false);
    map.getUiSettings().setZoomControlsEnabled(false);
    map.getUiSettings().setIndoorLevelPickerEnabled(false);
    map.getUiSettings().setRotateGesturesEnabled(false);
    map.getUiSettings().setMapToolbarEnabled(false);
    map.getUiSettings().setMyLocationButtonEnabled(false);
    map.getUiSettings().setScrollGesturesEnabled(false);
    map.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(false);
    map.getUiSettings().setTiltGesturesEnabled(false);
    map.getUiSettings().setZoomGesturesEnabled(false);

    final Context ctx = context;
    // Without a stored preference, 5 is used, which gives the silver-styled normal map.
    final int newMapType = preferences.getInt(ctx.getString(R.string.map_type_key), 5);
    final boolean typeChanged = newMapType != mapType;

    // Reset fast-path state when the map type changed
    if (typeChanged) {
      mapType = newMapType;
      resetRenderedState();
    }

    // apply map type on a map
    final GoogleMap nonNullMap = googleMap;
    if (nonNullMap != null) {
      // Types 1 to 3 are applied unstyled. 4 and 5 use type 1 with a raw style, and any other
      // value is treated like 5. If loading the style throws, the map is left unstyled.
      switch (newMapType) {
        case 1:
        case 2:
        case 3:
          nonNullMap.setMapType(newMapType);
          googleMap.setMapStyle(null);
          break;
        case 4:
          nonNullMap.setMapType(1);
          if (googleMap != null) {
            try {
              googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ctx, R.raw.dark_style));
            } catch (Exception ignored) {
              googleMap.setMapStyle(null);
            }
          }
          break;
        case 5:
        default:
          nonNullMap.setMapType(1);
          if (googleMap != null) {
            try {
              googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ctx, R.raw.silver_style));
            } catch (Exception ignored) {
              googleMap.setMapStyle(null);
            }
          }
          break;
      }
    }
    return typeChanged;
  }

  /** Unbind map and shimmer placeholder when row no longer shows track. */
  public final void hideMap() {
    // This runs first so queued loads for this row become stale and the bound track is forgotten.
    advanceVersion(true);

    // Reset row geometry to wrap content before hiding; bindTrack applies the map height again when
    // the row is shown.
    final View mapRowView = rowView;
    if (mapRowView != null) {
      final ViewGroup.LayoutParams lp = mapRowView.getLayoutParams();
      if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mapRowView.setLayoutParams(lp);
      }
    }

    hidePlaceholder();
    if (rowView != null) {
      rowView.setVisibility(View.GONE);
    }
    // Clear everything drawn on the map
    if (googleMap != null) {
      try {
        googleMap.clear();
      } catch (Exception ignored) {
      }
    }
    // Nothing is drawn anymore, so the next bind has to draw again
    resetRenderedState();
    // Pause and stop the map view
    if (mapView != null) {
      try {
        mapView.onPause();
        mapView.onStop();
      } catch (Exception ignored) {
      }
    }
  }

  /** Hides only the shimmer placeholder. */
  public final void hidePlaceholder() {
    if (placeholderView != null) placeholderView.setVisibility(View.GONE);
  }

  /**
   * Shows the map for the given track: inflates the map view on first use, then either waits for
   * the map to become ready or draws on the already available map.
   */
  public final void bindTrack(Track2 track) {
    // Read on every bind so that toggling the preference takes effect on the next bind
    final boolean enabled =
        PreferenceStore.getPreferences(context).getBoolean("preference_track_map_in_list", true);

    final String enabledMessage = LogFormatter.concat("trackMapInListEnabled: ", enabled);
    final Logger logger = AppLog.logger;
    logger.debug(enabledMessage);

    if (!enabled) {
      logger.debug("Map preview disabled; skip inflate/render for trackId=%d", track.trackId);
      // hideMap also invalidates any load still queued for this row.
      hideMap();
      return;
    }
    // Inflate the map view lazily
    if (rowView == null && mapStub != null) {
      logger.debug("Map preview inflated for track row");
      // Inflated at most once; the rowView check keeps the stub from being inflated a second time.
      rowView = mapStub.inflate();
      placeholderView = rowView.findViewById(R.id.li_item_tracks_map_placeholder);
      mapView = rowView.findViewById(R.id.li_item_tracks_map_view);
      // onCreate and onStart run once per holder here; later binds only restart the view below.
      if (mapView != null && !mapInitialized) {
        mapView.onCreate(null);
        mapView.onStart();
        mapInitialized = true;
      }
    }

    // The stub was never inflated or the layout has no map view: nothing is shown.
    if (rowView == null || mapView == null) {
      return;
    }

    final ViewGroup.LayoutParams lp = rowView.getLayoutParams();
    if (lp != null) {
      // Fixed row height from R.dimen.track_map_height
      final int resolvedHeight =
          context.getResources().getDimensionPixelSize(R.dimen.track_map_height);
      if (lp.height != resolvedHeight) {
        lp.height = resolvedHeight;
        rowView.setLayoutParams(lp);
      }
    }
    rowView.setVisibility(View.VISIBLE);

    final long trackId = track.trackId;
    // Set before the new session starts, so tasks started below see this track as bound.
    boundTrackId = trackId;

    // Both values move to a new session, making loads queued by earlier binds stale.
    final int request = requestCounter.incrementAndGet();
    final long taskGeneration = ++version;

    // Restore lifecycle if the map view was stopped before
    try {
      // Called on every bind because hideMap pauses and stops the view.
      mapView.onStart();
      mapView.onResume();
    } catch (Exception ignored) {
    }

    // Map not ready yet: show the placeholder and wait for it
    final GoogleMap map = googleMap;
    if (map == null) {
      final boolean rowGone = rowView.getVisibility() != View.VISIBLE;
      if (placeholderView != null && !rowGone) placeholderView.setVisibility(View.VISIBLE);
      try {
        // If requesting the map throws, the row is hidden and this bind's session is invalidated.
        mapView.getMapAsync(new MapLoadCallback(this, request, trackId, taskGeneration, track));
      } catch (Exception ignored) {
        hideMap();
      }
      return;
    }

    // Map already exists: reapply the map type, then skip drawing if the same path is shown already
    final boolean typeChanged = applyMapType();

    // The track's own colour when the car-colour preference is on, else the default path colour.
    final int defaultColor = context.getColor(R.color.map_track_color);
    final int wResolvedColor;
    if (PreferenceStore.isTrackPathCarColor(preferences)) {
      wResolvedColor = track.carYear;
    } else {
      wResolvedColor = defaultColor;
    }
    final boolean sameTrack = renderedTrackId == trackId;
    final boolean sameColor = renderedColor == wResolvedColor;
    // Requires at least one drawn point: a map that was only centered (0) or shows nothing (-1) is
    // always drawn again.
    final boolean samePoints = renderedPointCount > 0;

    // Fast path: the current drawing stays. The new request and generation still make older queued
    // loads stale.
    if (!typeChanged && sameTrack && sameColor && samePoints) {
      hidePlaceholder();
      return;
    }

    // False only when this track is already drawn with points and the type is unchanged, i.e. only
    // the colour differs.
    final boolean forceColorRedraw = typeChanged || !(sameTrack && samePoints);
    drawTrack(track, request, taskGeneration, forceColorRedraw);
  }

  /** Queues loading and drawing of the track's path on the route executor. */
  public final void drawTrack(
      Track2 track, int request, long taskGeneration, boolean forceColorRedraw) {
    // No map yet: nothing is queued.
    if (mapView == null || googleMap == null) {
      return;
    }

    final int defaultColor = context.getColor(R.color.map_track_color);
    final int wResolvedColor;
    if (PreferenceStore.isTrackPathCarColor(preferences)) {
      wResolvedColor = track.carYear;
    } else {
      wResolvedColor = defaultColor;
    }
    final MapView view = mapView;
    final GoogleMap map = googleMap;
    final CallbackAdapter requestSupplier = new CallbackAdapter(requestCounter, 9);
    final TrackRangeValue versionCheck = new TrackRangeValue(this, 0);
    final TrackRangeValue boundTrackCheck = new TrackRangeValue(this, 1);
    final TrackListViewTask onError = new TrackListViewTask(this, 0);
    final TrackListViewTask onLoaded = new TrackListViewTask(this, 1);
    final TrackListViewTask onStart = new TrackListViewTask(this, 2);
    final TrackListViewTask onDone = new TrackListViewTask(this, 3);
    final TrackListViewTask onFail = new TrackListViewTask(this, 3);
    final TrackRangeValue onRendered = new TrackRangeValue(this, 2);
    // Points are loaded on the route executor and drawing is posted back to the main thread. A
    // load dropped from a full queue never runs any callback.
    final KmlWriter loader = routeLoader;
    final long trackId = track.trackId;
    ((ExecutorService) loader.executor)
        .execute(
            new RouteLoadTask(
                loader,
                request,
                taskGeneration,
                requestSupplier,
                versionCheck,
                boundTrackCheck,
                trackId,
                forceColorRedraw,
                onStart,
                map,
                wResolvedColor,
                onLoaded,
                onDone,
                onFail,
                onRendered,
                view,
                onError));
  }

  /**
   * These match the "nothing drawn" values of the fields, so the next bind cannot take the fast
   * path.
   */
  public final void resetRenderedState() {
    renderedTrackId = -1L;
    renderedColor = Integer.MIN_VALUE;
    renderedPointCount = -1;
  }
}
