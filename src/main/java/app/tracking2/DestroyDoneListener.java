package app.tracking2;

import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

public final class DestroyDoneListener extends AppUtils {

    /**
     * Only logs; no cleanup happens here.
     */
    @Override
    public final void onDoneDestroy() {
        Object[] o = new Object[0]; AppLog.logger.debug("OnDoneDestroyListener.onDoneDestroy()", o);
    }
}
