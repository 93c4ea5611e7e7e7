/*
 * Once the old movement observers report they are destroyed, sets them up again: first geofence
 * setup, then transition detection. Each gets its own setup callback built with the next tracker.
 */
package com.synovia.mycartracks.support;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

public final class RestartMovementObservers extends MovementObserverCallback {
    public final GeofenceTransitionSetup helper;
    public final Context context;
    public final MovementObserverCallback next;

    public RestartMovementObservers(GeofenceTransitionSetup helper, Context context, MovementObserverCallback next) {
        this.helper = helper;
        this.context = context;
        this.next = next;
    }

    @Override
    public final void onObserversDestroyed() {
        ej.b_2 logger = ej.d_2.a;
        logger.a("destroy done...", new Object[0]);
        ej.d_2.a.a("setupMovementObservers()", new Object[0]);
        // Both setup callbacks share this latch, which starts at 3; mode 0 marks the geofence
        // callback and mode 1 the transition callback.
        CountDownLatch latch = new CountDownLatch(3);
        MovementObserverSetupCallback geofenceCallback = new MovementObserverSetupCallback(latch, next, 0);
        helper.setupGeofence2(context, geofenceCallback);
        helper.setupTransitionDetection2(context, new MovementObserverSetupCallback(latch, next, 1));
    }
}
