/*
 * Callback that only writes a debug log line when the movement observers report they have been
 * destroyed.
 */
package app.tracking2;

import com.synovia.mycartracks.support.MovementObserverCallback;

import logging.AppLog;

public final class DestroyDoneListener extends MovementObserverCallback {

    @Override
    public final void onObserversDestroyed() {
        Object[] o = new Object[0]; AppLog.logger.debug("OnDoneDestroyListener.onDoneDestroy()", o);
    }
}
