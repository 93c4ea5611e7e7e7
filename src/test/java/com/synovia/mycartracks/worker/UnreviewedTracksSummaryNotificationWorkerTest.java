/*
 * Runs UnreviewedTracksSummaryNotificationWorker three times against tracks stored through the
 * provider utils, with the review preference on and car 3 selected. After each run it checks the
 * notification under id 10004. The first run sees only a reviewed track and posts nothing. The
 * second sees a mix in which only two tracks qualify. The third runs with the review turned off.
 * Every run must still succeed.
 */
package com.synovia.mycartracks.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.database.DatabaseProvider;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import provider.MyTracksProvider;

/**
 * The periodic summary of tracks that wait for review: the worker counts the unreviewed, not deleted
 * tracks of the selected car in the last week, notifies with their count and distance, and plans its
 * next run; with no such track, or with the review off, it shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnreviewedTracksSummaryNotificationWorkerTest {
    /**
     * Set inside the test and used by storeTrack, so the provider must be registered before
     * storeTrack is first called.
     */
    private MyTracksProviderUtilsImpl utils;

    @Test
    public void summaryCountsOnlyTheSelectedCarsUnreviewedTracksOfTheWeek() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registered by hand because the test runs on a plain Application.
        Robolectric.setupContentProvider(MyTracksProvider.class, MyTracksProvider.AUTHORITY);
        TestWork.start(context);
        utils = DatabaseProvider.getProviderUtils(context);
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("preference_manual_category_review", true)
                .putLong("preference_selected_car_id", 3L).apply();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();

        // Reviewed (1), so it never counts, in this run or the next.
        storeTrack(3L, now - TimeUnit.DAYS.toMillis(1), 1, 0, 9000.0);
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(context));
        assertNull(shadowOf(manager).getNotification(10004));

        // These two count: unreviewed, not deleted, car 3, one and two days old, 1500 m and 2000
        // m.
        storeTrack(3L, now - TimeUnit.DAYS.toMillis(1), 0, 0, 1500.0);
        storeTrack(3L, now - TimeUnit.DAYS.toMillis(2), 0, 0, 2000.0);
        // Left out in turn: the first by deleted 1, the next by being nine days old, the last by
        // belonging to car 4.
        storeTrack(3L, now - TimeUnit.DAYS.toMillis(1), 0, 1, 9000.0);
        storeTrack(3L, now - TimeUnit.DAYS.toMillis(9), 0, 0, 9000.0);
        storeTrack(4L, now - TimeUnit.DAYS.toMillis(1), 0, 0, 9000.0);
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(context));
        Notification shown = shadowOf(manager).getNotification(10004);
        // Two tracks qualify, and 1500 m + 2000 m gives the 3.5 km expected in the message.
        assertEquals("2 tracks need review", shadowOf(shown).getContentTitle().toString());
        assertEquals(context.getString(R.string.unreviewed_tracks_summary_notification_message_weekly,
                context.getString(R.string.app_name), context.getString(R.string.value_float_kilometer, 3.5)),
                shadowOf(shown).getContentText().toString());
        List<WorkInfo> next = WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork("unreviewed_tracks_summary_notification_weekly").get();
        // The worker has put its next run under the unique weekly name, where it waits ENQUEUED.
        assertEquals(WorkInfo.State.ENQUEUED, next.get(0).getState());

        // Cleared so that any notification found afterwards can only come from the next run.
        manager.cancelAll();
        prefs.edit().putBoolean("preference_manual_category_review", false).apply();
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(context));
        assertNull(shadowOf(manager).getNotification(10004));
    }

    /**
     * Inserts one track with the given car, review and delete flags, start time and distance; the
     * other fields keep Track's defaults.
     */
    private void storeTrack(long carId, long startTime, int reviewed, int deleted, double meters) {
        Track track = new Track();
        track.carId = carId;
        track.reviewed = reviewed;
        track.deleted = deleted;
        track.stats.startTime = startTime;
        track.stats.totalDistance = meters;
        utils.insertTrack(track);
    }

    private WorkInfo.State runWorker(Context context) throws Exception {
        return TestWork.run(context, new OneTimeWorkRequest.Builder(UnreviewedTracksSummaryNotificationWorker.class).build()).getState();
    }
}
