/*
 * Runnable holding four periodic jobs of the auto-tracking service, selected by kind. Each job
 * reads and changes service state: recordingTrackId, where -1 means no track is being recorded,
 * lastLocation, isLocationRequested, apiClient and preferences. These jobs can stop auto-tracking
 * after a long stationary period or on an empty track. They can also register or unregister
 * location work, depending on whether a track is recording. Another job requests an activity
 * snapshot, whose result is handed to ResultCallback kind 0 with this runnable as its target.
 */
package app.tracking2;

import android.content.SharedPreferences;

import com.synovia.mycartracks.service.AutoTracking2Service;
import com.synovia.mycartracks.support.PreferenceStore;

import ej.AppLog;
import logging.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LocationCheckRunnable implements Runnable {
    /**
     * 0 runs the stationary check, 1 location registration, 2 the activity snapshot request, and
     * any other value the empty-track check.
     */
    public final int kind;
    public final AutoTracking2Service service2;

    public LocationCheckRunnable(AutoTracking2Service service, int kind) {
        this.kind = kind;
        this.service2 = service;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        AutoTracking2Service service = this.service2;
        switch (kind) {
            case 0:
                {
                    AppLog.logger.info("checkLocationRunnable.run()");
                    // The stationary check runs only while a track is recording and after at least
                    // one location has arrived; otherwise the job just ends.
                    if (service.recordingTrackId != -1L) {
                        if (service.lastLocation != null) {
                            long currentTime = System.currentTimeMillis();
                            // A new formatter is built on each run and is used only for the log
                            // lines.
                            DateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
                            AppLog.logger.info("lastLocation.getTime(): " + format.format(new Date(service.lastLocation.getTime())));
                            AppLog.logger.info("currentTime: " + format.format(new Date(currentTime)));
                            // Example: last fix at 12:00:00 and now 12:05:30 gives 330000 ms;
                            // tracking stops only if that exceeds maxWaitingTime, which is
                            // compared in the same milliseconds.
                            long stationaryTime = currentTime - service.lastLocation.getTime();
                            AppLog.logger.info("stationaryTime: " + stationaryTime);

                            if (stationaryTime > service.maxWaitingTime) {
                                AppLog.logger.info("End track, stationary time: " + stationaryTime);
                                service.stopAutoTracking();
                                return;
                            }
                        }
                    }
                    break;
                }

            case 1: {
                AppLog.logger.info("registerLocationRunnable.run()");
                // Not recording but location still requested: with a usable client (non-null and
                // j() true) this calls removeActivityUpdates; otherwise it reconnects using
                // secondaryReconnectAction.
                if (service.recordingTrackId == -1L && service.isLocationRequested) {
                    AppLog.logger.info("Not recording track and not accelerating, unregister location listener!");
                    if (service.apiClient != null && service.apiClient.j()) {
                        service.removeActivityUpdates();
                        return;
                    }

                    AppLog.logger.info("Google API disconnected, try reconnect!");
                    service.connectGoogleApi(service.secondaryReconnectAction);
                    return;
                }

                // Reaching here with location requested means a track is recording, so updates are
                // requested, or the client reconnects with reconnectAction, a different action
                // from the one above.
                if (service.isLocationRequested) {
                    if (service.apiClient != null && service.apiClient.j()) {
                        service.requestLocationUpdates();
                        return;
                    }

                    AppLog.logger.info("Google API disconnected, try reconnect!");
                    service.connectGoogleApi(service.reconnectAction);
                    return;
                }
                // When location is not requested, job 1 does nothing.
                break;
            }

            case 2: {
                // Asks the snapshot API for the current activity
                if (service.apiClient != null && service.apiClient.j()) {
                    // Skipped silently when the client is null or j() is false. The result arrives
                    // later in ResultCallback kind 0, which reaches the service through this
                    // runnable's service2.
                    a9.d_2 pendingResult = service.apiClient.h(new com.google.android.gms.internal.contextmanager.d_2(
                            com.google.android.gms.internal.contextmanager.h.a, service.apiClient));
                    new com.google.android.gms.internal.contextmanager.c_2(pendingResult)
                            .P(new ResultCallback(this, 0));
                }
                return;
            }

            default:
                {
                    Logger logger = AppLog.logger;
                    logger.info("Checking empty track state!");
                    // The empty-track check only runs while a track is recording.
                    if (service.recordingTrackId == -1L)
                        break;

                    logger.info("AAAAAAA emptyTrackCheckTimerTask.run()");
                    logger.info("AAAAAAA Checking empty track state!");
                    if (service.recordingTrackId != -1L) {
                        long lastEmptyTrackId = PreferenceStore.getLastEmptyTrackId(service.preferences);
                        logger.info("AAAAAAA lastEmptytrackId: " + lastEmptyTrackId);
                        // The current track is stored as the last empty track only when none is
                        // stored yet. A null preferences or editor skips the write without error,
                        // and apply() writes asynchronously.
                        if (lastEmptyTrackId == -1L) {
                            long trackId = service.recordingTrackId;
                            SharedPreferences preferences = service.preferences;
                            logger.info("setting last empty track id: " + trackId);
                            if (preferences != null) {
                                SharedPreferences.Editor editor = preferences.edit();
                                if (editor != null) {
                                    editor.putLong("preference_last_empty_track_id", trackId);
                                    editor.apply();
                                }
                            }
                        }

                        long locationsCount = service.contextHelper.countLocations(service.recordingTrackId);
                        logger.info("AAAAAAA locationsCount: " + locationsCount);
                        // A recording with 0 or 1 stored locations counts as empty and ends
                        // auto-tracking; 2 or more lets it continue.
                        if (locationsCount < 2L) {
                            service.stopAutoTracking();
                            return;
                        }
                    }
                    break;
                }
        }

    }
}
