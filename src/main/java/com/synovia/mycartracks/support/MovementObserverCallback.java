package com.synovia.mycartracks.support;

import logging.AppLog;

/**
 * Told when the movement observers of auto-recording (activity recognition and the geofence of
 * GeofenceTransitionSetup) are set up, or torn down. A subclass overrides the step it waits for;
 * the other one is only logged.
 */
public abstract class MovementObserverCallback {

    /**
     * The observers are set up.
     */
    public void onSetupComplete() {
        AppLog.logger.debug(getClass().getSimpleName() + ": movement observers set up.");
    }

    /**
     * The observers are removed.
     */
    public void onObserversDestroyed() {
        AppLog.logger.debug(getClass().getSimpleName() + ": movement observers removed.");
    }
}
