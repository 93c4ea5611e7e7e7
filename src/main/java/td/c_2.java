package td;

import com.google.android.gms.tasks.OnSuccessListener;
import com.synovia.mycartracks.support.MovementObserverCallback;

import logging.AppLog;

/**
 * Success of the geofence set up around the last location (kind 23, GeofenceTransitionSetup): the
 * waiting callback, if any, is told that the setup is complete. AutoTrackingService sets the geofence
 * up again after a drive with no callback.
 */
public final class c_2 implements OnSuccessListener<Object> {
    public final Object target;
    public final int kind;

    public c_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        AppLog.logger.debug("setupGeofence.onSuccess()");
        if (this.target != null) {
            ((MovementObserverCallback) this.target).onSetupComplete();
        }
    }
}
