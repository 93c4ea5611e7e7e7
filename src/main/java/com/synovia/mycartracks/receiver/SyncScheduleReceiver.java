/*
 * On any broadcast, whatever its action, syncs the track currently being recorded by running a
 * CarTrackSyncTask on SyncManager's shared executor. It does so only when such a track exists and
 * the schedule preference is on.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.synovia.mycartracks.R;

import ej.b_2;
import ej.d_2;

import app.sync.CarTrackSyncTask;
import app.sync.SyncManager;

@Deprecated
public class SyncScheduleReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        b_2 logger = d_2.a;
        logger.a("SyncScheduleReciever.onReceive");

        final SyncManager syncManager = SyncManager.getInstance(context);
        SharedPreferences preferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

        if (preferences == null) {
            logger.i("ScheduleAlarm: Couldn't get shared preferences.");
            throw new IllegalStateException("Couldn't get shared preferences");
        }

        // -1 means no track is recording; the check below also skips 0, since only ids above 0 are
        // synced.
        long recordingTrackId = preferences.getLong(context.getString(R.string.recording_track_key), -1L);
        logger.a("recordingTrackId: " + recordingTrackId);

        // The schedule preference defaults to true, so syncing happens unless it was turned off.
        boolean scheduleEnabled = preferences.getBoolean("preference_schedule", true);
        logger.a("scheduleEnabled: " + scheduleEnabled);

        if (recordingTrackId > 0 && scheduleEnabled) {
            // sync the recording track on the sync manager's executor
            SyncManager.executor.execute(new CarTrackSyncTask(syncManager, recordingTrackId, 1));
        }
    }
}
