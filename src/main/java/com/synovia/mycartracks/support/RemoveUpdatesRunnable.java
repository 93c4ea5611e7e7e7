package com.synovia.mycartracks.support;

import android.app.PendingIntent;

/**
 * Issues one request to remove activity updates. Mode 0 removes transition updates, and any other
 * mode removes plain activity updates.
 */
public final class RemoveUpdatesRunnable implements Runnable{
    public final int mode;
    public final ba.e_2 client;
    public final PendingIntent pendingIntent;
    public final MovementStopCallback callback;

    public RemoveUpdatesRunnable(ba.e_2 client, PendingIntent pendingIntent, MovementStopCallback callback, int mode){
        this.mode = mode;
        this.client = client;
        this.pendingIntent = pendingIntent;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                a9.s_2 builder = a9.s_2.b();
                builder.e = new a0.a_2(pendingIntent, 9);
                builder.d = 2402;
                a9.s_2 activityTransitionRequest = builder.a();
                ta.t_2 removeActivityTransitionUpdatesTask = client.c(1, activityTransitionRequest);
                a3.o0_2 listener = new a3.o0_2(10);
                removeActivityTransitionUpdatesTask.getClass();
                removeActivityTransitionUpdatesTask.d(ta.m_2.a, listener);
                removeActivityTransitionUpdatesTask.n(new a3.o0_2(11));
                // The callback is notified as soon as the request is issued, whatever the task's
                // outcome. This lets its latch count down even if the task never completes.
                callback.f(null);
                return;
            }
            default: {
                a9.s_2 builder = a9.s_2.b();
                builder.e = new s8.h(pendingIntent, 13);
                builder.d = 2406;
                a9.s_2 activityRequest = builder.a();
                ta.t_2 removeActivityUpdatesTask = client.c(1, activityRequest);
                a3.o0_2 listener = new a3.o0_2(8);
                removeActivityUpdatesTask.d(ta.m_2.a, listener);
                removeActivityUpdatesTask.n(new a3.o0_2(9));
                callback.f(null);
                return;
            }
        }
    }
}
