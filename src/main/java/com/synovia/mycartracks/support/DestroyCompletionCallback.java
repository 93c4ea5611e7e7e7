package com.synovia.mycartracks.support;

import java.util.concurrent.CountDownLatch;

import logging.AppLog;

/**
 * Forwards a destroy-done signal: mode 0 passes it on to an optional wrapped MovementObserverCallback, any other
 * mode counts down a CountDownLatch so a waiting thread can continue.
 */
public final class DestroyCompletionCallback extends MovementObserverCallback {
    public final int mode;
    public final Object target;

    public DestroyCompletionCallback(Object obj, int mode) {
        super();
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final void onObserversDestroyed() {
        switch (this.mode) {
            case 0:
                Object[] objArr = new Object[0];
                AppLog.logger.log("onDoneDestroy()", objArr);
                MovementObserverCallback mWrappedCallback = (MovementObserverCallback) this.target;
                if (mWrappedCallback != null) {
                    mWrappedCallback.onObserversDestroyed();
                    return;
                }
                return;
            default:
                Object[] objArr2 = new Object[0];
                AppLog.logger.log("onDoneDestroy() - synchronous", objArr2);
                ((CountDownLatch) this.target).countDown();
                return;
        }
    }
}
