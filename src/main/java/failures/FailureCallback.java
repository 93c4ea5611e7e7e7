package failures;

import com.google.android.gms.tasks.OnFailureListener;

import logging.AppLog;

/**
 * Failure listeners of the geofencing tasks, selected by kind. Kind 20: removing geofences failed
 * (GeofenceHelper.deactivateGeofences).
 */
public final class FailureCallback implements OnFailureListener {

    public final int kind;

    public FailureCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 20:
                AppLog.logger.error(e, "Failed to remove geofences!", new Object[0]);
                return;
            default:
                AppLog.logger.error(e, "Task failed, kind: " + kind, new Object[0]);
        }
    }
}
