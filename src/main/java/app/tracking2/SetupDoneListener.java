/*
 * When the movement observers report setup complete, it logs the event and shuts down the parent
 * service. stopForeground(true) removes its foreground notification before stopSelf ends the
 * service.
 */
package app.tracking2;

import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.support.MovementObserverCallback;

import logging.AppLog;

public final class SetupDoneListener extends MovementObserverCallback {

    public final AutoTrackingService service;

    public SetupDoneListener(AutoTrackingService parent) {
        this.service = parent;
    }

    @Override
    public final void onSetupComplete() {
        Object[] o = new Object[0]; AppLog.logger.debug("OnSuccessSetupListener.onSuccessSetup()", o);
        AutoTrackingService s = this.service;
        s.stopForeground(true);
        s.stopSelf();
    }
}
