package common;

import android.app.Service;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import logging.AppLog;

/**
 * The recording service's access to the LocationManager: registrations and removals of location
 * listeners are posted to handler, so they run on the service's looper (see LocationRegistrar).
 */
public final class LocationManagerWrapper {
    public final Service service;
    /** the LocationManager; null when the system has none */
    public final Object systemService;
    public final Object handler;

    public LocationManagerWrapper(Service service, Looper looper) {
        this.service = service;
        this.systemService = service.getSystemService(Context.LOCATION_SERVICE);
        this.handler = new Handler(looper);
    }

    /**
     * Stops the updates to the listener; does nothing without a location manager.
     */
    public final void removeUpdates(LocationListener listener) {
        LocationManager locationManager = (LocationManager) this.systemService;
        if (locationManager == null) {
            AppLog.logger.error("TrackRecordingService: Do not have any location manager.");
            return;
        }
        locationManager.removeUpdates(listener);
    }
}
