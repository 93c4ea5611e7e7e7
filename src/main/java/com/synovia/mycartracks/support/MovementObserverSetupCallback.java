/*
 * Setup-done callback for two setup steps that count down one shared latch; mode 0 logs as the
 * geofence step and any other mode as the transition-detection step. A call forwards
 * onSetupComplete to nextCallback only when it finds the latch at zero after its own count down.
 */
package com.synovia.mycartracks.support;

import java.util.concurrent.CountDownLatch;

import logging.AppLog;

public final class MovementObserverSetupCallback extends MovementObserverCallback {
    public final int mode;
    public final CountDownLatch latch;
    public final MovementObserverCallback nextCallback;

    /**
     * The latch must not be null, because onSetupComplete counts it down without a check;
     * nextCallback may be null.
     */
    public MovementObserverSetupCallback(CountDownLatch countDownLatch, MovementObserverCallback nextCallback, int mode) {
        super();
        this.mode = mode;
        this.latch = countDownLatch;
        this.nextCallback = nextCallback;
    }

    @Override
    public final void onSetupComplete() {
        MovementObserverCallback nextCallback;
        switch (this.mode) {
            case 0:
                CountDownLatch countDownLatch = this.latch;
                countDownLatch.countDown();
                Object[] objArr = new Object[0];
                AppLog.logger.log("setupMovementObservers().setupGeofence(), countDownLatch: " + countDownLatch.getCount(), objArr);
                nextCallback = this.nextCallback;
                // With a latch started at 2, the first call leaves 1 and forwards nothing, the
                // second leaves 0 and forwards, and any later call also sees 0 and forwards again.
                if (nextCallback != null && countDownLatch.getCount() <= 0) {
                    nextCallback.onSetupComplete();
                    return;
                }
                return;
            default:
                CountDownLatch countDownLatch2 = this.latch;
                countDownLatch2.countDown();
                Object[] objArr2 = new Object[0];
                AppLog.logger.log("setupMovementObservers().setupTransitionDetection(), countDownLatch: " + countDownLatch2.getCount(), objArr2);
                nextCallback = this.nextCallback;
                if (nextCallback != null && countDownLatch2.getCount() <= 0) {
                    nextCallback.onSetupComplete();
                    return;
                }
                return;
        }
    }
}
