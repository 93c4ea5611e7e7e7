/*
 * Registers a listener for GPS location updates when run, using the location manager and service
 * held by a LocationManagerWrapper. The constructor only stores the wrapper, the minimum interval
 * in milliseconds, the minimum distance and the listener. Nothing is registered until run is
 * called, and each run makes a fresh request with those stored values.
 */
package app.recording;

import android.Manifest;
import android.location.LocationListener;
import android.location.LocationManager;

import app.tracking2.LocationUpdateListener;

import com.synovia.mycartracks.service.v2.TrackRecording2Service;

import common.LocationManagerWrapper;

import pub.devrel.easypermissions.EasyPermissions;

import logging.AppLog;

public final class LocationRegistrar implements Runnable {

    public final LocationManagerWrapper context;
    public final long minTimeMs;
    public final float minDistance;
    /**
     * Declared as a LocationListener but filled from a LocationUpdateListener, so that type must
     * implement LocationListener for the assignment to compile.
     */
    public final LocationListener listener;

    public LocationRegistrar(final LocationManagerWrapper context, long minTimeMs, float minDistance, LocationUpdateListener listener) {
        super();
        this.context = context;
        this.minTimeMs = minTimeMs;
        this.minDistance = minDistance;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Register a listener with the location provider.
        if (((LocationManager) context.systemService) == null) {
            AppLog.logger.error("TrackRecordingService: Do not have any location manager.");
            return;
        }
        // The permission check uses the wrapper's service as the context; without fine location
        // permission, the request is skipped instead of failing.
        if (!EasyPermissions.hasPermissions((TrackRecording2Service) context.service, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AppLog.logger.warning("Permission ACCESS_FINE_LOCATION not enabled.");
            return;
        }
        AppLog.logger.info("Preparing to register location listener w/ TrackRecordingService...");
        try {
            ((LocationManager) context.systemService).requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, minTimeMs, minDistance, listener);
            AppLog.logger.info("...location listener now registered w/ TrackRecordingService @ " + minTimeMs);
        } catch (RuntimeException e) {
            String msg = "Could not register location listener: " + e.getMessage();
            AppLog.logger.debug(e, msg);
        }
    }
}
