package taskcallbacks;

import com.google.android.gms.tasks.OnSuccessListener;

import logging.AppLog;

/**
 * Success listeners of the location tasks, selected by kind. Kind 19: geofences were added
 * (GeofenceHelper.activateGeofences2). Kind 0: an evicted geofence of the auto-tracking queue was
 * removed (GeofenceTransitionSetup.setupGeofenceInternal2).
 */
public final class TaskCallback implements OnSuccessListener<Object> {

    public final int kind;

    public final Object client;
    public final Object ids;
    public final Object next;

    public TaskCallback(int kind) {
        this(null, null, null, kind);
    }

    public TaskCallback(Object client, Object ids, Object next, int kind) {
        this.client = client;
        this.ids = ids;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 19:
                AppLog.logger.debug("Geofences added.", new Object[0]);
                return;
            case 0:
                AppLog.logger.debug("Old geofence removed: " + ids, new Object[0]);
                return;
            default:
                AppLog.logger.debug("Task succeeded, kind: " + kind, new Object[0]);
        }
    }
}
