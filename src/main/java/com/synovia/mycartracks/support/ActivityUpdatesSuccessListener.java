/*
 * Reports that an activity-recognition registration finished: each mode writes its own success
 * message, then tells the setup callback the step is complete. Mode 0 is the activity-updates
 * case, and any other value is the transition-updates case.
 */
package com.synovia.mycartracks.support;

public final class ActivityUpdatesSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {
    public final int mode;
    public final MovementObserverSetupCallback callback;

    public ActivityUpdatesSuccessListener(MovementObserverSetupCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object o) {
        // The task result must be Void (null); any other object throws ClassCastException here.
        Void unused = (Void) o;
        switch (mode) {
            case 0: {
                ej.b_2 logger = ej.d_2.a;
                logger.a("Activity updates registered successfully.", new Object[0]);
                callback.onSetupComplete();
                return;
            }
            default: {
                ej.b_2 logger = ej.d_2.a;
                logger.a("Activity transition updates registered successfully.", new Object[0]);
                callback.onSetupComplete();
                return;
            }
        }
    }
}
