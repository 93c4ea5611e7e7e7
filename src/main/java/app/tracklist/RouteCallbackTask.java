/*
 * RouteLoadTask's worker mode posts this to the main handler before its route lookup starts. It
 * runs its single callback only while KmlWriter.isSameSession still accepts the captured request
 * id, generation, token, checks and track id.
 */
package app.tracklist;

import app.callbacks.CallbackAdapter;
import app.kml.KmlWriter;

/** Runs a callback on the main thread if the route request is still current. */
public final class RouteCallbackTask implements Runnable {
  public final KmlWriter loader;

  public final int requestId;

  public final long startTaskGeneration;
  public final CallbackAdapter token;
  public final TrackRangeValue onCheck;
  public final TrackRangeValue onCheckAlt;
  public final long trackId;
  public final TrackListViewTask onRun;

  public RouteCallbackTask(
      KmlWriter loader,
      int requestId,
      long startTaskGeneration,
      CallbackAdapter token,
      TrackRangeValue onCheck,
      TrackRangeValue onCheckAlt,
      long trackId,
      TrackListViewTask onRun) {
    this.loader = loader;
    this.requestId = requestId;
    this.startTaskGeneration = startTaskGeneration;
    this.token = token;
    this.onCheck = onCheck;
    this.onCheckAlt = onCheckAlt;
    this.trackId = trackId;
    this.onRun = onRun;
  }

  @Override
  public final void run() {
    // The check runs when the task runs, not when it was posted, so a row rebound while the task
    // waited in the queue drops the callback.
    if (!KmlWriter.isSameSession(
        requestId, startTaskGeneration, token, onCheck, onCheckAlt, trackId)) return;
    onRun.run();
  }
}
