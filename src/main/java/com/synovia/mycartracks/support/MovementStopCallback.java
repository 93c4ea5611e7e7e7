/*
 * Counts finished stop requests on a shared CountDownLatch and tells the tracker its observers are
 * destroyed once the count reaches zero. Success and failure both count down, so a failed stop
 * still lets teardown finish. The mode only picks the log message: on success mode 0 is the
 * geofence stop, on failure mode 1 is, and all other values mean transition detection.
 */
package com.synovia.mycartracks.support;

import java.util.concurrent.CountDownLatch;

public final class MovementStopCallback implements com.google.android.gms.tasks.OnSuccessListener, com.google.android.gms.tasks.OnFailureListener {
    public final int mode;
    public final CountDownLatch latch;
    public final MovementObserverCallback tracker;

    public MovementStopCallback(CountDownLatch latch, MovementObserverCallback tracker, int mode){
        this.mode = mode;
        this.latch = latch;
        this.tracker = tracker;
    }

    @Override
    public void onSuccess(Object result) {
        CountDownLatch countDownLatch;
        Void unused;
        logging.Logger logger;
        switch (mode){
            case 0: {
                // The result must be Void (null); any other object throws ClassCastException.
                unused = (Void) result;
                countDownLatch = this.latch;
                countDownLatch.countDown();
                // A CountDownLatch's toString includes its current count.
                String message = "countDownLatch: " + countDownLatch;
                logger = logging.AppLog.logger;
                logger.debug(message, new Object[0]);
                logger.debug("destroyMovementObservers.stopGeofence.onSuccess()");
                // Example: a latch with count 2 shared by the geofence and transition callbacks
                // reaches 0 on the second call, which triggers onObserversDestroyed. At 0,
                // countDown has no effect, so every later call here triggers it again.
                if (countDownLatch.getCount() <= 0L) {
                    tracker.onObserversDestroyed();
                }

                return;
            }default: {
                unused = (Void) result;
                countDownLatch = this.latch;
                countDownLatch.countDown();
                String message = "countDownLatch: " + countDownLatch;
                logger = logging.AppLog.logger;
                logger.debug(message, new Object[0]);
                logger.debug("destroyMovementObservers.stopTransitionDetection.onSuccess()");
                if (countDownLatch.getCount() <= 0L) {
                    tracker.onObserversDestroyed();
                }

            }
        }
    }

    @Override
    public void onFailure(Exception e) {
        CountDownLatch countDownLatch;
        logging.Logger logger;
        switch (mode){
            case 1: {
                countDownLatch = this.latch;
                countDownLatch.countDown();
                String message = "countDownLatch: " + countDownLatch;
                logger = logging.AppLog.logger;
                logger.debug(message, new Object[0]);
                logger.debug("destroyMovementObservers.stopGeofence.onFailure()");
                if (countDownLatch.getCount() <= 0L) {
                    tracker.onObserversDestroyed();
                }

                return;
            }default: {
                countDownLatch = this.latch;
                countDownLatch.countDown();
                logger = logging.AppLog.logger;
                logger.debug("destroyMovementObservers.stopTransitionDetection.onFailure()", new Object[0]);
                if (countDownLatch.getCount() <= 0L) {
                    tracker.onObserversDestroyed();
                }

            }
        }
    }
}
