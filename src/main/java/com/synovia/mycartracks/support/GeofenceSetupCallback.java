/*
 * Drives geofence setup for one tracker. Run as a Runnable, it starts setup again through
 * setupGeofence2. As a success listener, it takes a Location and continues with
 * setupGeofenceInternal2. As a failure listener, it logs a message chosen by mode and asks the
 * helper to retry. Every helper call gets the same context and tracker.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.location.Location;

public final class GeofenceSetupCallback implements com.google.android.gms.tasks.OnFailureListener, com.google.android.gms.tasks.OnSuccessListener, Runnable{

    public final int mode;
    public final GeofenceTransitionSetup helper;
    public final Context context;
    public final MovementObserverCallback tracker;

    public GeofenceSetupCallback(GeofenceTransitionSetup helper, Context context, MovementObserverCallback tracker, int mode) {
        this.mode = mode;
        this.helper = helper;
        this.context = context;
        this.tracker = tracker;
    }

    @Override
    public void run() {
        ej.b_2 logger = ej.d_2.a;
        logger.a("retryRecursivelySetupGeofence.run()", new Object[0]);
        helper.setupGeofence2(context, tracker);
    }

    @Override
    public void onSuccess(Object result) {
        // The result must be a Location or null; any other object throws ClassCastException.
        Location location = (Location) result;
        ej.d_2.a.a("getFusedLocationProviderClient.onSuccess()", new Object[0]);
        helper.setupGeofenceInternal2(context, tracker, location);
    }

    @Override
    public void onFailure(Exception e){
        logging.Logger logger;
        // Mode 0 labels a location-lookup failure and any other value a setup failure; both end in
        // the same retry call.
        switch (mode){
            case 0: {
                logger = logging.AppLog.logger;
                logger.d(e, "getFusedLocationProviderClient.onFailure()", new Object[0]);
                helper.retrySetupGeofence(context, tracker);
                return;
            }
            default: {
                logger = logging.AppLog.logger;
                logger.d(e, "setupGeofence.onFailure()", new Object[0]);
                helper.retrySetupGeofence(context, tracker);
            }
        }
    }
}
