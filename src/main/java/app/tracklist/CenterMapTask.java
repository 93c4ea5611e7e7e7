/*
 * Posted through the loader's main handler when the route worker finds nothing to draw. It returns
 * at once unless KmlWriter.isSameSession still accepts the request. Otherwise it moves the camera
 * to the target and records in the row's TrackMapHolder that the track is shown with zero points.
 * The holder's fast path needs a positive point count, so the next bind of the same track draws
 * again.
 */
package app.tracklist;

import app.callbacks.CallbackAdapter;
import app.kml.KmlWriter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/** Centers the map on a position when a track has no points to draw. */
public final class CenterMapTask implements Runnable {
  public final int requestId;
  public final long startTaskGeneration;
  public final CallbackAdapter token;
  public final TrackRangeValue onCheck;
  public final TrackRangeValue onCheckAlt;
  public final long trackId;
  public final TrackListViewTask onRun;
  public final GoogleMap map;
  public final LatLng target;
  public final TrackRangeValue holder;
  /**
   * Written to renderedColor; RouteLoadTask passes its line colour here.
   */
  public final int mapType;
  public final TrackListViewTask onDone;
  public final TrackListViewTask onFail;

  public CenterMapTask(
      KmlWriter loader,
      int requestId,
      long startTaskGeneration,
      CallbackAdapter token,
      TrackRangeValue onCheck,
      TrackRangeValue onCheckAlt,
      long trackId,
      TrackListViewTask onRun,
      GoogleMap map,
      LatLng target,
      TrackRangeValue holder,
      int mapType,
      TrackListViewTask onDone,
      TrackListViewTask onFail) {
    this.requestId = requestId;
    this.startTaskGeneration = startTaskGeneration;
    this.token = token;
    this.onCheck = onCheck;
    this.onCheckAlt = onCheckAlt;
    this.trackId = trackId;
    this.onRun = onRun;
    this.map = map;
    this.target = target;
    this.holder = holder;
    this.mapType = mapType;
    this.onDone = onDone;
    this.onFail = onFail;
  }

  @Override
  public final void run() {
    if (!KmlWriter.isSameSession(
        requestId, startTaskGeneration, token, onCheck, onCheckAlt, trackId)) return;
    try {
      onRun.run();
      // The zoom level of 10 is fixed, and no bounds are used because there is no path.
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 10.0F));
      // Record that the track is shown without any drawn points
      TrackMapHolder owner = holder.header;
      owner.renderedTrackId = trackId;
      owner.renderedColor = mapType;
      owner.renderedPointCount = 0;
      owner.hidePlaceholder();
      // Both callbacks run on success; if any step above throws, only onFail runs.
      onDone.run();
      onFail.run();
    } catch (Exception ignored) {
      onFail.run();
    }
  }
}
