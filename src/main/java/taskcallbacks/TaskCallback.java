package taskcallbacks;

import com.google.android.gms.tasks.OnSuccessListener;

import logging.AppLog;

/**
 * Success listeners of the location tasks, selected by kind. Kind 19: geofences were added
 * (GeofenceHelper.activateGeofences2).
 */
public final class TaskCallback implements OnSuccessListener<Object> {

    public final int kind;

    public TaskCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 19:
                AppLog.logger.debug("Geofences added.", new Object[0]);
                return;
            default:
                AppLog.logger.debug("Task succeeded, kind: " + kind, new Object[0]);
        }
    }
}
