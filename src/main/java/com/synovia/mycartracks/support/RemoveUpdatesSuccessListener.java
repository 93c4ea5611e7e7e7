/*
 * Chains the two activity-recognition removals. When one removal succeeds, it schedules the other
 * on the main thread 400 ms later through RemoveUpdatesRunnable, passing along the same client,
 * PendingIntent and stop callback. Mode 0 schedules the transition-updates removal (runnable mode
 * 1); any other mode schedules the activity-updates removal (runnable mode 0).
 */
package com.synovia.mycartracks.support;

import android.app.PendingIntent;

import com.google.android.gms.location.ActivityRecognitionClient;
import android.os.Handler;
import android.os.Looper;

public final class RemoveUpdatesSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {
    public final int mode;
    public final ActivityRecognitionClient client;
    public final PendingIntent pendingIntent;
    public final MovementStopCallback callback;

    public RemoveUpdatesSuccessListener(ActivityRecognitionClient client, PendingIntent pendingIntent, MovementStopCallback callback, int mode){
        this.mode = mode;
        this.client = client;
        this.pendingIntent = pendingIntent;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object o) {
        Void unused = (Void) o;
        switch (mode) {
            case 0: {
                ej.b_2 logger3 = ej.d_2.a;
                logger3.a("removeActivityTransitionUpdates success.", new Object[0]);
                // A Handler on the main looper runs the runnable on the main thread, whatever
                // thread delivered this success.
                Handler handler3 = new Handler(Looper.getMainLooper());
                handler3.postDelayed(new RemoveUpdatesRunnable(client, pendingIntent, callback, 1), 400L);
                return;
            }
            default: {
                ej.b_2 logger = ej.d_2.a;
                logger.a("removeActivityUpdates success.", new Object[0]);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new RemoveUpdatesRunnable(client, pendingIntent, callback, 0), 400L);
                return;
            }
        }
    }
}
