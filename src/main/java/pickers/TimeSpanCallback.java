package pickers;

import logging.AppLog;
import runnables.CancelRunnable;

/**
 * Cancel action of a time picker; kind tells which picker it belongs to (2 = the start time of a
 * job log in JobLogDetailActivity). Cancelling leaves the time the screen shows as it was, so it
 * only records that the pick was dropped.
 */
public final class TimeSpanCallback implements CancelRunnable {
    public final int kind;

    public TimeSpanCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                AppLog.logger.debug("Job log start time not changed, time picker cancelled", new Object[0]);
                return;
            default:
                AppLog.logger.debug("Time picker " + this.kind + " cancelled", new Object[0]);
                return;
        }
    }
}
