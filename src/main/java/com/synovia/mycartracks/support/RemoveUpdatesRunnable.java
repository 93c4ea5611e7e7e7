/*
 * Makes one removal call on the activity recognition client for a PendingIntent: mode 0 removes
 * activity updates, and any other mode removes activity transition updates. It attaches listeners
 * to the returned task and reports to the stop callback straight away.
 */
package com.synovia.mycartracks.support;

import android.app.PendingIntent;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

public final class RemoveUpdatesRunnable implements Runnable{
    public final int mode;
    public final ActivityRecognitionClient client;
    public final PendingIntent pendingIntent;
    public final MovementStopCallback callback;

    public RemoveUpdatesRunnable(ActivityRecognitionClient client, PendingIntent pendingIntent, MovementStopCallback callback, int mode){
        this.mode = mode;
        this.client = client;
        this.pendingIntent = pendingIntent;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Task removeActivityTransitionUpdatesTask = client.removeActivityUpdates(pendingIntent);
                a3.o0_2 listener = new a3.o0_2(10);
                // Throws NullPointerException early if the client returned no task.
                removeActivityTransitionUpdatesTask.getClass();
                // The success listener is delivered on the main thread.
                removeActivityTransitionUpdatesTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
                removeActivityTransitionUpdatesTask.addOnFailureListener(new a3.o0_2(11));
                // Called without waiting for the removal task, so the stop callback counts down as
                // soon as the request is made, whatever the removal's later outcome.
                callback.onSuccess(null);
                return;
            }
            default: {
                Task removeActivityUpdatesTask = client.removeActivityTransitionUpdates(pendingIntent);
                a3.o0_2 listener = new a3.o0_2(8);
                removeActivityUpdatesTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
                removeActivityUpdatesTask.addOnFailureListener(new a3.o0_2(9));
                callback.onSuccess(null);
                return;
            }
        }
    }
}
