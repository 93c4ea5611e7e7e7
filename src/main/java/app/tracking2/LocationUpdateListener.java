/*
 * Receives location fixes and routes them by the kind fixed at construction. For any kind but 0,
 * the fix is handed as a task to the recording service's executor, so the work runs off the
 * callback thread. The fix is silently dropped when the service has no location manager or its
 * executor is null, shut down or terminated. For kind 0, the fix is logged, rejected when its
 * accuracy is worse than 100, and otherwise restamped with the current time.
 */
package app.tracking2;

import android.app.Service;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.synovia.mycartracks.service.v2.TrackRecording2Service;

import app.log.AppLog;
import app.tasks2.TaskRunnable;

import java.util.concurrent.ExecutorService;

public final class LocationUpdateListener implements LocationListener {

    /**
     * For every kind but 0 this must be a TrackRecording2Service, or the cast in onLocationChanged
     * throws ClassCastException.
     */
    public final Service service;

    public final int type;

    public LocationUpdateListener(Service service, int i) {

        type = i;
        this.service = service;
    }

    private final void logInfo(String string) {
    }

    private final void logWarning(String string) {
    }

    private final void logError(String string) {
    }

    private final void logDebug(String string) {
    }

    private final void handleStatusUpdate(String str, int i, Bundle bundle) {
    }

    private final void handleStatusChange(String str, int i, Bundle bundle) {
    }

    public final void onLocationChanged(Location location) {

        switch (type) {
            default:
                TrackRecording2Service recordingService = (TrackRecording2Service) service;
                if (recordingService.locationManager != null) {
                    ExecutorService executor = recordingService.executor;
                    // Submitting to a shut-down executor throws RejectedExecutionException, so
                    // these checks drop the fix instead of failing the callback.
                    if (executor != null &&
                            !executor.isShutdown() &&
                            !recordingService.executor.isTerminated()) {
                        // The location and this listener travel with the task and are handled
                        // later on the executor's thread, not here.
                        TaskRunnable runnable =
                                new TaskRunnable(15, this, location, false);
                        recordingService.executor.submit(runnable);
                    }
                }
                break;

            case 0:
                AppLog.logger.debug("LocationListener.onLocationChanged()", new Object[0]);

                if (location == null)
                    AppLog.logger.error("Anomaly, location is null! Skip processing");
                else {
                    AppLog.logger.debug(">>>>>>>>>>> LOCATION: " + location.getLatitude() + "/" + location.getLongitude() +
                            " SPEED: " + location.getSpeed() + " ACCURACCY: " + location.getAccuracy());

                    // getAccuracy is a radius in meters, so a fix of exactly 100 is kept and one
                    // of 100.5 is rejected.
                    if (location.getAccuracy() > 100) {
                        AppLog.logger.debug("Bad accuracy: " + location.getAccuracy() +". Not using!");
                    } else {
                        // Replaces the fix's own timestamp with the device wall clock at the
                        // moment of handling.
                        location.setTime(System.currentTimeMillis());

                        // Kind 0 belongs to the old SensorHarvestService, which stays out of the build; the
                        // statement that stored the fix in it is dropped.
                    }

                }
                break;
        }
    }

    public final void onProviderDisabled(String str) {
    }

    public final void onProviderEnabled(String str) {
    }

    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
