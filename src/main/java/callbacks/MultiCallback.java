package callbacks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import logging.AppLog;

/**
 * Listeners of the geofencing tasks, selected by kind. Kind 19: adding geofences failed
 * (failure listener of GeofenceHelper.activateGeofences2). Kind 20: geofences were removed
 * (success listener of GeofenceHelper.deactivateGeofences).
 */
public final class MultiCallback implements OnSuccessListener<Object>, OnFailureListener {

    public final int kind;

    public MultiCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 20:
                AppLog.logger.debug("Geofences removed.", new Object[0]);
                return;
            default:
                AppLog.logger.debug("Task succeeded, kind: " + kind, new Object[0]);
        }
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 19:
                AppLog.logger.error(e, "Failed to add geofences!", new Object[0]);
                return;
            default:
                AppLog.logger.error(e, "Task failed, kind: " + kind, new Object[0]);
        }
    }
}
