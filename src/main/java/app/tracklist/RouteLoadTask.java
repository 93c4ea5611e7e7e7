/*
 * Loads and draws a track's path for a list-row map in two stages that share one class. The worker
 * instance (mode 0, queued by TrackMapHolder.drawTrack) announces the start and takes points from
 * the shared LRU route cache or from the provider. It then posts one of three things: a drawing
 * copy of itself (mode 1) with the points and bounds, a CenterMapTask when there is nothing to
 * draw, or a RouteFailTask on an exception. The drawing instance adds the polyline, may zoom, and
 * records what is rendered. Every stage re-checks KmlWriter.isSameSession.
 */
package app.tracklist;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.util.LruCache;

import app.callbacks.CallbackAdapter;
import app.kml.KmlWriter;
import com.google.android.gms.maps.GoogleMap;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import com.google.android.gms.maps.model.LatLngBounds;
import app.ui2.CallbackHolder;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Trackpoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mode 0 loads a track's points (through the route cache) on a worker thread; mode 1 draws them
 * on the main thread.
 */
public final class RouteLoadTask implements Runnable {
  public final KmlWriter loader;

  public final int requestId;

  public final long startTaskGeneration;
  public final CallbackAdapter token;
  public final TrackRangeValue onSuccess;
  public final TrackRangeValue onEmpty;
  public final long trackId;
  public final TrackListViewTask onLoaded;
  /**
   * In mode 1 this holds the List of LatLng points; in mode 0 it holds the onStart callback.
   */
  public final Object payload;
  public final GoogleMap map;
  public final int color;
  public final boolean showPath;
  public final MapView mapView;
  /**
   * In mode 1 this holds the LatLngBounds, which is null for fewer than two points; in mode 0 it
   * holds the onError callback.
   */
  public final Object bounds;
  public final TrackRangeValue holder;
  public final TrackListViewTask onDone;
  public final TrackListViewTask onFail;
  /**
   * 0 selects the worker branch in run and any other value selects the drawing branch; only the
   * constructors set it.
   */
  public final int mode;

  /**
   * Drawing-mode constructor, called by the worker branch once the points are ready; it sets mode
   * 1.
   */
  public RouteLoadTask(
      KmlWriter loader,
      int requestId,
      long startTaskGeneration,
      CallbackAdapter token,
      TrackRangeValue onSuccess,
      TrackRangeValue onEmpty,
      long trackId,
      TrackListViewTask onLoaded,
      List payload,
      GoogleMap map,
      int color,
      boolean showPath,
      MapView mapView,
      LatLngBounds bounds,
      TrackRangeValue holder,
      TrackListViewTask onDone,
      TrackListViewTask onFail) {
    this.loader = loader;
    this.requestId = requestId;
    this.startTaskGeneration = startTaskGeneration;
    this.token = token;
    this.onSuccess = onSuccess;
    this.onEmpty = onEmpty;
    this.trackId = trackId;
    this.onLoaded = onLoaded;
    this.payload = payload;
    this.map = map;
    this.color = color;
    this.showPath = showPath;
    this.mapView = mapView;
    this.bounds = bounds;
    this.holder = holder;
    this.onDone = onDone;
    this.onFail = onFail;
    this.mode = 1;
  }

  /**
   * Worker-mode constructor. payload and bounds take the onStart and onError callbacks, and
   * showPath carries the forceColorRedraw flag from TrackMapHolder.drawTrack.
   */
  public RouteLoadTask(
      KmlWriter loader,
      int requestId,
      long startTaskGeneration,
      CallbackAdapter token,
      TrackRangeValue onSuccess,
      TrackRangeValue onEmpty,
      long trackId,
      boolean showPath,
      TrackListViewTask payload,
      GoogleMap map,
      int color,
      TrackListViewTask onLoaded,
      TrackListViewTask onDone,
      TrackListViewTask onFail,
      TrackRangeValue holder,
      MapView mapView,
      TrackListViewTask bounds) {
    this.loader = loader;
    this.requestId = requestId;
    this.startTaskGeneration = startTaskGeneration;
    this.token = token;
    this.onSuccess = onSuccess;
    this.onEmpty = onEmpty;
    this.trackId = trackId;
    this.showPath = showPath;
    this.payload = payload;
    this.map = map;
    this.color = color;
    this.onLoaded = onLoaded;
    this.onDone = onDone;
    this.onFail = onFail;
    this.holder = holder;
    this.mapView = mapView;
    this.bounds = bounds;
    this.mode = 0;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        {
          final TrackListViewTask onStart = (TrackListViewTask) payload;
          final TrackListViewTask onError = (TrackListViewTask) bounds;
          try {
            if (!KmlWriter.isSameSession(
                requestId, startTaskGeneration, token, onSuccess, onEmpty, trackId)) return;
            final Handler handler = (Handler) loader.mainHandler;
            // Posted first, so on the handler's queue it comes ahead of the draw, centre or fail
            // task that this run posts later.
            handler.post(
                new RouteCallbackTask(
                    loader, requestId, startTaskGeneration, token, onSuccess, onEmpty, trackId,
                    onStart));
            final CallbackHolder cache = (CallbackHolder) loader.routeCache;
            RouteCacheEntry entry;
            // Each get and put locks on the cache holder because worker threads may share it.
            synchronized (cache) {
              // Keyed by the boxed track id; a hit skips the provider query and the conversion
              // below.
              entry = (RouteCacheEntry) ((LruCache) cache.target).get(trackId);
            }
            final List points;
            final LatLngBounds routeBounds;
            if (entry != null) {
              points = entry.points;
              routeBounds = entry.bounds;
            } else {
              final ArrayList trackpoints =
                  ((MyTracksProviderUtilsImpl) loader.providerUtils).getTrackpoints(trackId);
              // Re-checked after the query, so a row rebound meanwhile does not go on to convert
              // or cache the points.
              if (!KmlWriter.isSameSession(
                  requestId, startTaskGeneration, token, onSuccess, onEmpty, trackId)) return;
              if (trackpoints == null || trackpoints.isEmpty()) {
                // No points: center the map on a default position
                LatLng target = loader.getDefaultLatLng();
                ((Handler) loader.mainHandler)
                    .post(
                        new CenterMapTask(
                            loader, requestId, startTaskGeneration, token, onSuccess, onEmpty,
                            trackId, onLoaded, map, target, holder, color, onFail, onDone));
                return;
              }
              final ArrayList<LatLng> latLngs = new ArrayList<>(trackpoints.size());
              final int count = trackpoints.size();
              for (int index = 0; index < count; index++) {
                final Location location = (Trackpoint) trackpoints.get(index);
                // Checked once per point, so a rebind stops the conversion within one iteration.
                if (!KmlWriter.isSameSession(
                    requestId, startTaskGeneration, token, onSuccess, onEmpty, trackId)) return;
                latLngs.add(new LatLng(location.getLatitude(), location.getLongitude()));
              }
              if (latLngs.isEmpty()) {
                // As in every centring branch, CenterMapTask receives onLoaded as its start
                // callback, with this task's onFail and onDone in its onDone and onFail slots, in
                // that order.
                LatLng target = loader.getDefaultLatLng();
                ((Handler) loader.mainHandler)
                    .post(
                        new CenterMapTask(
                            loader, requestId, startTaskGeneration, token, onSuccess, onEmpty,
                            trackId, onLoaded, map, target, holder, color, onFail, onDone));
                return;
              }
              // Bounds are built only for two or more points. For example, three points give a box
              // around all three, while a single point caches null bounds.
              LatLngBounds newBounds = null;
              if (latLngs.size() >= 2) {
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                final int latLngCount = latLngs.size();
                for (int index = 0; index < latLngCount; index++) {
                  builder.include(latLngs.get(index));
                }
                newBounds = builder.build();
              }
              synchronized (cache) {
                // An unmodifiable copy is cached, so no reader can change the stored list through
                // it.
                List cachedPoints = Collections.unmodifiableList(new ArrayList<>(latLngs));
                ((LruCache) cache.target).put(trackId, new RouteCacheEntry(cachedPoints, newBounds));
              }
              final RouteCacheEntry cached;
              synchronized (cache) {
                // The entry is read back instead of using latLngs directly; if it is already gone,
                // the track is centred rather than drawn.
                cached = (RouteCacheEntry) ((LruCache) cache.target).get(trackId);
              }
              if (cached == null) {
                LatLng target = loader.getDefaultLatLng();
                ((Handler) loader.mainHandler)
                    .post(
                        new CenterMapTask(
                            loader, requestId, startTaskGeneration, token, onSuccess, onEmpty,
                            trackId, onLoaded, map, target, holder, color, onFail, onDone));
                return;
              }
              points = cached.points;
              routeBounds = cached.bounds;
            }
            // This also catches a cache hit whose list is empty.
            if (points.isEmpty()) {
              LatLng target = loader.getDefaultLatLng();
              ((Handler) loader.mainHandler)
                  .post(
                      new CenterMapTask(
                          loader, requestId, startTaskGeneration, token, onSuccess, onEmpty,
                          trackId, onLoaded, map, target, holder, color, onFail, onDone));
              return;
            }
            ((Handler) loader.mainHandler)
                .post(
                    new RouteLoadTask(
                        loader, requestId, startTaskGeneration, token, onSuccess, onEmpty, trackId,
                        onLoaded, points, map, color, showPath, mapView, routeBounds, holder,
                        onDone, onFail));
          } catch (Exception e) {
            ((Handler) loader.mainHandler)
                .post(
                    new RouteFailTask(
                        loader, requestId, startTaskGeneration, token, onSuccess, onEmpty, trackId,
                        onDone, onError));
          }
          return;
        }
      default:
        {
          // Drawing branch, run from the main handler; the casts rely on the drawing-mode
          // constructor having built this instance.
          final List points = (List) payload;
          final LatLngBounds routeBounds = (LatLngBounds) bounds;
          if (KmlWriter.isSameSession(
              requestId, startTaskGeneration, token, onSuccess, onEmpty, trackId)) {
            try {
              onLoaded.run();
              // A polyline needs two points. With one point nothing is drawn, but the point is
              // still counted below.
              if (points.size() >= 2) {
                PolylineOptions wOpts = new PolylineOptions();
                wOpts.addAll(points);
                wOpts.color(color);
                // The width comes from a dimension resource, read through loader.context at draw
                // time.
                wOpts.width(
                    ((Context) loader.context)
                        .getResources()
                        .getDimension(R.dimen.track_map_path_width));
                map.addPolyline(wOpts);
              }
              // showPath is TrackMapHolder's forceColorRedraw. It is true when the map type
              // changed or when a different or empty track was shown, so a mere colour change
              // redraws without moving the camera.
              if (showPath) {
                loader.zoomToTrack(
                    mapView, map, routeBounds, points, requestId, startTaskGeneration, token,
                    onSuccess, onEmpty, trackId, false);
              }
              // These three values feed the fast path in TrackMapHolder.bindTrack: a later bind
              // with the same track, colour and map type and a count above zero only hides the
              // placeholder. For example, three points drawn in red store the track id, red and 3.
              int size = points.size();
              TrackMapHolder owner = holder.header;
              owner.renderedTrackId = trackId;
              owner.renderedColor = color;
              owner.renderedPointCount = size;
              owner.hidePlaceholder();
              onDone.run();
            } catch (Exception e) {
              onDone.run();
              onFail.run();
            }
          }
          return;
        }
    }
  }
}
