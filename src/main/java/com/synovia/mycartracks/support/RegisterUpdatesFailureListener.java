/*
 * Handles a failed activity-recognition registration. It records the error with a message chosen
 * by mode and asks the helper to retry transition-detection setup with the same context and
 * callback. Mode 0 is the activity-updates case, and any other value is the transition-updates
 * case; both take the same retry path.
 */
package com.synovia.mycartracks.support;

import android.content.Context;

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
                ej.b_2 logger3 = ej.d_2.a;
                logger3.d(e, "Failed to register activity updates.", new Object[0]);
                helper.retrySetupTransitionDetection(context, callback);
                return;
            }
            default:{
                ej.b_2 logger = ej.d_2.a;
                logger.d(e, "Failed to register activity transition updates.", new Object[0]);
                helper.retrySetupTransitionDetection(context, callback);
                return;
            }
        }
    }
}
