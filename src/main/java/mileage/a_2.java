package mileage;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Hands a task's failure to the failure listener it wraps (kinds 6 and 7 of
 * GeofenceTransitionSetup: the removal of activity updates and of an evicted geofence).
 */
public final class a_2 implements OnFailureListener {
    public final Object listener;
    public final int kind;

    public a_2(Object listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        ((OnFailureListener) this.listener).onFailure(e);
    }
}
