/*
 * Posted by RouteLoadTask when its worker mode throws. The worker's onDone arrives here as onRun
 * and its onError as onFail, and both run in that order on the main handler.
 */
package app.tracklist;

import app.callbacks.CallbackAdapter;
import app.kml.KmlWriter;

/** Runs both callbacks on the main thread after loading a route failed, if the request is still current. */
public final class RouteFailTask implements Runnable {
  public final KmlWriter loader;

  public final int requestId;

  public final long startTaskGeneration;
  public final CallbackAdapter token;
  public final TrackRangeValue onCheck;
  public final TrackRangeValue onCheckAlt;
  public final long trackId;
  public final TrackListViewTask onRun;
  public final TrackListViewTask onFail;

  public RouteFailTask(
      KmlWriter loader,
      int requestId,
      long startTaskGeneration,
      CallbackAdapter token,
      TrackRangeValue onCheck,
      TrackRangeValue onCheckAlt,
      long trackId,
      TrackListViewTask onRun,
      TrackListViewTask onFail) {
    this.loader = loader;
    this.requestId = requestId;
    this.startTaskGeneration = startTaskGeneration;
    this.token = token;
    this.onCheck = onCheck;
    this.onCheckAlt = onCheckAlt;
    this.trackId = trackId;
    this.onRun = onRun;
    this.onFail = onFail;
  }

  @Override
  public final void run() {
    // When the session check fails nothing runs at all, so a stale failure neither finishes nor
    // reports on a row that now shows another track.
    if (KmlWriter.isSameSession(
        requestId, startTaskGeneration, token, onCheck, onCheckAlt, trackId)) {
      onRun.run();
      onFail.run();
    }
  }
}
