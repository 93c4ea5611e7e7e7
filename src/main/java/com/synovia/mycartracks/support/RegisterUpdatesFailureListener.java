package com.synovia.mycartracks.support;

import android.content.Context;

/**
 * Handles a failed registration. Mode 0 covers activity updates and any other mode covers
 * transition updates. Both retry transition detection setup.
 */
public final class RegisterUpdatesFailureListener implements com.google.android.gms.tasks.OnFailureListener {
    public final int mode;
    public final GeofenceTransitionSetup helper;
    public final Context context;
    public final MovementObserverSetupCallback callback;

    public RegisterUpdatesFailureListener(GeofenceTransitionSetup helper, Context context, MovementObserverSetupCallback callback, int mode){
        this.mode = mode;
        this.helper = helper;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (mode) {
            case 0:{
                logging.Logger logger3 = logging.AppLog.logger;
                logger3.error(e, "Failed to register activity updates.", new Object[0]);
                helper.retrySetupTransitionDetection(context, callback);
                return;
            }
            default:{
                logging.Logger logger = logging.AppLog.logger;
                logger.error(e, "Failed to register activity transition updates.", new Object[0]);
                helper.retrySetupTransitionDetection(context, callback);
                return;
            }
        }
    }
}
