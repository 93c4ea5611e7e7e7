package td;

import com.google.android.gms.tasks.OnSuccessListener;
import com.synovia.mycartracks.support.MovementObserverCallback;

import logging.AppLog;

/**
 * Success of the geofence set up around the last location (kind 23, GeofenceTransitionSetup): the
 * waiting callback is told that the setup is complete.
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
        ((MovementObserverCallback) this.target).onSetupComplete();
    }
}
