package app.lambdas;

import app.logging.AppLog;
import app.map.LocationFix;
import app.map.TrackOverlay;

/**
 * A task that the screens post to run later; kind picks what it does with target.
 * Kind 8 (the recording map, on a new waypoint): queues a break in the track line on the
 * TrackOverlay, as the stats map does for a waypoint. The HUD's kind 7 has no body in the recovered
 * source, so it does nothing here.
 */
public final class DeferredTask implements Runnable {

    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                if (!((TrackOverlay) target).queue.offer(new LocationFix())) {
                    AppLog.logger.error("Unable to add to pendingLocations.");
                }
                break;
            default:
                break;
        }
    }
}
