/*
 * Runs one of two jobs for the recording service, depending on kind. Kind 0 is a keep-alive loop
 * that nudges the location provider while a track records and then reschedules itself on the
 * service handler. Any other kind checks the stored recording track and queues a server sync for
 * it. The sync job reads the recording track id and the schedule switch from the app's private
 * preferences, looks the track up through the service's track provider, and hands a sync task to
 * the SyncManager executor.
 */
package app.recording;

import app.lambdas.StringFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;
import com.synovia.mycartracks.support.MileageRatePrefs;

import logging.AppLog;

import formatting.LogFormatter;

import app.sync.CarTrackSyncTask;
import app.sync.SyncManager;

public final class RecordingTask implements Runnable {

    public final TrackRecording2Service service;
    public final int kind;

    public RecordingTask(TrackRecording2Service service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (service.isRecording()) {
                    service.keepLocationProviderAlive();
                }
                // Reposts itself every 60000 ms (one minute) whether or not a track is recording,
                // so the loop keeps going until the runnable is removed from the handler.
                service.handler.postDelayed(this, 60000);
                break;
            default:
                AppLog.logger.info("syncWithServerRunnable.run()");
                Context context = service.getApplicationContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "com.synovia.mycartracks", Activity.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    String recordingTrackKey;
                    recordingTrackKey = service.getApplicationContext().getString(
                            R.string.recording_track_key);
                    // A missing key gives -1, which fails the id > 0 check below, so no sync is
                    // queued.
                    long recordingTrackId = sharedPreferences.getLong(recordingTrackKey, -1);
                    AppLog.logger.info(StringFormatter.format("recordingTrackId: ", recordingTrackId));
                    // Only a recording track is synced, and only while scheduling is enabled.
                    boolean scheduled = sharedPreferences.getBoolean("preference_schedule", true);
                    AppLog.logger.info(LogFormatter.format("scheduleEnabled: ", scheduled));
                    // A track id of 0 or less, or scheduling turned off, ends the run with no log
                    // line saying why.
                    if (recordingTrackId > 0 && scheduled) {
                        Track recordingTrack = service.trackProvider.getTrackById(
                                recordingTrackId);
                        // For example, with a minimum of 500 meters, a track whose total distance
                        // is exactly 500 is not synced, while one at 500.5 is.
                        int minRecordingDistMeters =
                                MileageRatePrefs.getMinAcceptedTrackDistance(sharedPreferences);
                        // A missing track still syncs. An existing track syncs only when
                        // its total distance (stats.totalDistance) is strictly greater than the minimum accepted
                        // distance.
                        if (recordingTrack == null || recordingTrack.stats.totalDistance > minRecordingDistMeters)
                        {
                            SyncManager syncManager =
                                    SyncManager.getInstance(service.getApplicationContext());
                            CarTrackSyncTask carTrackSyncTask =
                                    new CarTrackSyncTask(syncManager, recordingTrackId, 1);
                            SyncManager.executor.execute(carTrackSyncTask);
                        } else {
                            AppLog.logger.warning("Still do not sync track, not yet valid.");
                        }
                    }
                } else {
                    String msg = "TrackRecordingService: Couldn't get shared preferences.";
                    AppLog.logger.warning(msg);
                    // A null preferences object ends the run with an IllegalStateException, which
                    // propagates to whatever thread or handler executed this runnable.
                    throw new IllegalStateException("Couldn't get shared preferences");
                }
        }
    }

}
