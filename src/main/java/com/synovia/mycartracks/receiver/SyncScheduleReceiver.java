package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.synovia.mycartracks.R;

import logging.Logger;
import logging.AppLog;

import app.sync.CarTrackSyncTask;
import app.sync.SyncManager;

@Deprecated
public class SyncScheduleReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        Logger logger = AppLog.logger;
        logger.debug("SyncScheduleReciever.onReceive");

        final SyncManager syncManager = SyncManager.getInstance(context);
        SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        if (preferences == null) {
            logger.info("ScheduleAlarm: Couldn't get shared preferences.");
            throw new IllegalStateException("Couldn't get shared preferences");
        }

        long recordingTrackId = preferences.getLong(context.getString(R.string.recording_track_key), -1L);
        logger.debug("recordingTrackId: " + recordingTrackId);

        boolean scheduleEnabled = preferences.getBoolean("preference_schedule", true);
        logger.debug("scheduleEnabled: " + scheduleEnabled);

        if (recordingTrackId > 0 && scheduleEnabled) {
            // sync the recording track on the sync manager's executor
            SyncManager.executor.execute(new CarTrackSyncTask(syncManager, recordingTrackId, 1));
        }
    }
}
