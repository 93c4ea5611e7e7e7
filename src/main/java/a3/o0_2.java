package a3;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import logging.AppLog;

/**
 * Logs the outcome of the activity-recognition removals (RemoveUpdatesRunnable, GeofenceTransitionSetup):
 * 8 and 9 the transition updates' removal succeeded or failed, 10 and 11 the activity updates'
 * removal, 12 the transition updates' removal when the observers are torn down.
 */
public final class o0_2 implements OnSuccessListener<Object>, OnFailureListener {
    public final int kind;

    public o0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 8:
                AppLog.logger.debug("removeActivityTransitionUpdates success.");
                return;
            default:
                AppLog.logger.debug("removeActivityUpdates success.");
        }
    }

    @Override
    public final void onFailure(Exception e) {
        switch (kind) {
            case 9:
            case 12:
                AppLog.logger.error(e, "removeActivityTransitionUpdates failure.");
                return;
            default:
                AppLog.logger.error(e, "removeActivityUpdates failure.");
        }
    }
}
