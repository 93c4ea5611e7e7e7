/*
 * Sends a periodic notification summarising tracks that still await manual category review, and
 * keeps itself going as a chain of one-time WorkManager requests. scheduleWorkers works out the
 * delay to the next slot, daily at 19:30 or weekly on Monday at 09:00 depending on the stored
 * frequency. It enqueues unique work under that frequency's tag and cancels the other tag. doWork
 * counts unreviewed, non-deleted tracks started within the last day or week, optionally only for
 * the selected car, and sums their distance. Every return path of doWork calls scheduleWorkers
 * again with replacement, so the next run is queued even when no notification is shown.
 */
package com.synovia.mycartracks.worker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkerParameters;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import ej.d_2;

import app.ui3.Units;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;


public class UnreviewedTracksSummaryNotificationWorker extends AbstractWorker {

    /**
     * Fetched once in the constructor; both the enable check and the frequency and car lookups in
     * doWork read from it.
     */
    public final SharedPreferences preferences;
    /**
     * Used only by the track query in doWork.
     */
    public final MyTracksProviderUtilsImpl trackDb;

    public UnreviewedTracksSummaryNotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
        preferences = PreferenceStore.getPreferences(context);
        trackDb = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);
    }

    /**
     * True only when manual category review is on and the summary preference is true. That
     * preference defaults to true when unset, so turning on review alone enables the summary.
     */
    public static boolean isEnabled(SharedPreferences preferences) {
        if (!PreferenceStore.isManualCategoryReviewEnabled(preferences)) {
            return false;
        }

        boolean isUnreviewedTracksSummaryNotificationEnabled = preferences.getBoolean(
                "preference_unreviewed_tracks_summary_notification_enabled",
                true);
        d_2.a.a("unreviewedTracksSummaryNotificationEnabled: " + isUnreviewedTracksSummaryNotificationEnabled);

        return isUnreviewedTracksSummaryNotificationEnabled;
    }

    public static void scheduleWorkers(Context context, SharedPreferences prefs, boolean isDelay) {
        WorkManager workManager = WorkManager.getInstance(context);

        // Cancelling both tags leaves neither a daily nor a weekly run queued, which also ends the
        // chain that doWork keeps rescheduling.
        if (!isEnabled(prefs)) {
            d_2.a.a("Cancelling unreviewed summary notification worker schedules");
            workManager.cancelUniqueWork("unreviewed_tracks_summary_notification_daily");
            workManager.cancelUniqueWork("unreviewed_tracks_summary_notification_weekly");
            return;
        }

        String frequency = prefs.getString(
                "preference_unreviewed_tracks_summary_notification_frequency",
                "weekly");
        // Any value other than "daily", including null or an unknown string, is treated as weekly
        // here and in doWork.
        if (frequency == null) {
            frequency = "weekly";
        }

        d_2.a.a("unreviewedTracksSummaryNotificationFrequency: " + frequency);

        // Delete existing workers - cleanup if the user changes the notifications frequency
        String workTag = "unreviewed_tracks_summary_notification_daily";
        if ("daily".equals(frequency)) {
            workTag = "unreviewed_tracks_summary_notification_daily";
        } else {
            workTag = "unreviewed_tracks_summary_notification_weekly";
        }

        // otherWorkTag is always the tag that workTag did not pick. It is cancelled below so that
        // switching frequency leaves only one chain.
        String otherWorkTag = "unreviewed_tracks_summary_notification_weekly";
        if ("daily".equals(frequency)) {
            otherWorkTag = "unreviewed_tracks_summary_notification_weekly";
        } else {
            otherWorkTag = "unreviewed_tracks_summary_notification_daily";
        }

        long initialDelay = 0;
        // With REPLACE, a pending request under the same tag is swapped for one with a freshly
        // computed delay. With KEEP, an already queued request wins and the enqueue has no effect.
        boolean replaceExisting = isDelay;

        long now = System.currentTimeMillis();
        java.util.Calendar currentDateTime = java.util.Calendar.getInstance();
        currentDateTime.setTimeInMillis(now);

        java.util.Calendar targetDateTime = java.util.Calendar.getInstance();
        targetDateTime.setTimeInMillis(now);
        // Zeroing seconds and milliseconds puts the target exactly on the minute.
        targetDateTime.set(java.util.Calendar.SECOND, 0);
        targetDateTime.set(java.util.Calendar.MILLISECOND, 0);

        if ("daily".equals(frequency)) {
            int hour = 19;
            int min = 30;
            targetDateTime.set(java.util.Calendar.HOUR_OF_DAY, hour);
            targetDateTime.set(java.util.Calendar.MINUTE, min);
            // A target at or before now moves to the next day. For example, at 20:00 the target
            // becomes 19:30 tomorrow, a delay of 23.5 hours.
            if (!targetDateTime.after(currentDateTime)) {
                targetDateTime.add(java.util.Calendar.DAY_OF_YEAR, 1);
            }
        } else {
            int targetDay = java.util.Calendar.MONDAY;
            int hour = 9;
            int min = 0;
            targetDateTime.set(java.util.Calendar.HOUR_OF_DAY, hour);
            targetDateTime.set(java.util.Calendar.MINUTE, min);
            // Calendar numbers Sunday 1 through Saturday 7, with MONDAY = 2. On a Wednesday (4)
            // this gives (2 - 4 + 7) % 7 = 5 days ahead; on a Monday it gives 0.
            int daysUntilTarget = (targetDay - currentDateTime.get(java.util.Calendar.DAY_OF_WEEK) + 7) % 7;
            targetDateTime.add(java.util.Calendar.DAY_OF_YEAR, daysUntilTarget);
            // On a Monday after 09:00, zero days ahead leaves the target in the past, so it moves
            // a full week on. On a Monday at 08:00 the delay is one hour.
            if (!targetDateTime.after(currentDateTime)) {
                targetDateTime.add(java.util.Calendar.DAY_OF_YEAR, 7);
            }
        }

        long targetTimeInMillis = targetDateTime.getTimeInMillis();
        long initialDelayMs = targetTimeInMillis - now;

        // Clamped so that a negative difference never reaches setInitialDelay.
        initialDelay = Math.max(0, initialDelayMs);

        d_2.a.a("Scheduling unreviewed summary notification worker, frequency=%s, initialDelayMs=%d (~%d min)",
                frequency, initialDelay, TimeUnit.MILLISECONDS.toMinutes(initialDelay));

        // The other chain is cancelled before enqueuing, so no run of the old frequency remains.
        workManager.cancelUniqueWork(otherWorkTag);

        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(UnreviewedTracksSummaryNotificationWorker.class);
        // setInitialDelay throws IllegalArgumentException when the delay would overflow
        requestBuilder.setInitialDelay(initialDelay, TimeUnit.MILLISECONDS);

        // Unique work under workTag keeps at most one pending summary request for this frequency.
        workManager.enqueueUniqueWork(
                workTag,
                replaceExisting ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
                requestBuilder.build()
        );
    }

    /**
     * Runs at each scheduled slot and looks back exactly one schedule period. It always returns
     * success, so WorkManager never retries the run; the next run comes from the scheduleWorkers
     * call.
     */
    @Override
    public final ListenableWorker.Result doWork() {
        SharedPreferences prefs = preferences;

        // When disabled, the scheduleWorkers call cancels both tags instead of enqueuing, so the
        // chain stops here.
        if (!isEnabled(prefs)) {
            d_2.a.a("Unreviewed summary notification disabled, skip.");
            Context c = getApplicationContext();
            scheduleWorkers(c, prefs, true);
            return ListenableWorker.Result.success();
        }

        String frequency = prefs.getString(
                "preference_unreviewed_tracks_summary_notification_frequency",
                "weekly");
        if (frequency == null) {
            frequency = "weekly";
        }

        d_2.a.a("unreviewedTracksSummaryNotificationFrequency: " + frequency);

        // The lookback matches the schedule period. For example, a weekly run covers tracks
        // started in the preceding 604,800,000 ms.
        long reminderPeriodMs = "daily".equals(frequency)
                ? TimeUnit.DAYS.toMillis(1)
                : TimeUnit.DAYS.toMillis(7);

        long now = System.currentTimeMillis();
        long periodStart = now - reminderPeriodMs;

        // The placeholders are bound in order from selectionArgs. Any new condition must append
        // its "?" and its argument together to keep the two aligned.
        StringBuilder selection = new StringBuilder("reviewed = ? AND deleted = ? AND starttime >= ?");
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add("0");
        selectionArgs.add("0");
        selectionArgs.add(String.valueOf(periodStart));

        // The car filter applies only for a positive id. The -1 default, or 0, counts tracks from
        // every car.
        long selectedCarId = prefs.getLong("preference_selected_car_id", -1);
        if (selectedCarId > 0) {
            selection.append(" AND carId = ?");
            selectionArgs.add(String.valueOf(selectedCarId));
        }

        ArrayList<Track> unreviewedTracks = trackDb.queryTracks(
                selection.toString(),
                selectionArgs.toArray(new String[0]),
                "starttime DESC");

        int unreviewedCount = 0;
        double distanceMoving = 0d;
        if (!unreviewedTracks.isEmpty()) {
            // Null entries are skipped and not counted. Tracks with no stats, or with a distance
            // that is not positive, are still counted but add no distance.
            for (Track track : unreviewedTracks) {
                if (track == null) {
                    continue;
                }
                unreviewedCount++;
                TripStatistics stats = track.stats;
                if (stats != null && stats.totalDistance > 0) {
                    distanceMoving += stats.totalDistance;
                }
            }
        }

        // With nothing to report, no notification is posted, but the next run is still queued.
        if (unreviewedCount <= 0) {
            d_2.a.a("No unreviewed tracks for reminder period, skip notification.");
            Context c = getApplicationContext();
            scheduleWorkers(c, prefs, true);
            return ListenableWorker.Result.success();
        }

        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            d_2.a.i("Unable to show unreviewed summary notification, manager is null.");
            scheduleWorkers(context, prefs, true);
            return ListenableWorker.Result.success();
        }

        // Units come from the "com.synovia.mycartracks" preferences file rather than the
        // preferences field, and default to metric when unset.
        String metricUnitsKey = context.getString(R.string.metric_units_key);
        boolean metricUnits = context
                .getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)
                .getBoolean(metricUnitsKey, true);
        String formattedDistanceSum = Units.formatDistance(context, distanceMoving, metricUnits);

        // The count both picks the plural form and fills its format argument. For example, 3
        // tracks uses the "other" form with 3 inserted.
        String title = context.getResources().getQuantityString(
                R.plurals.unreviewed_tracks_summary_notification_title_count,
                unreviewedCount,
                unreviewedCount);

        // The message wording follows the same daily-or-weekly split as the lookback, and takes
        // the app name and the formatted distance as arguments.
        String message = context.getString(
                "daily".equals(frequency)
                        ? R.string.unreviewed_tracks_summary_notification_message_daily
                        : R.string.unreviewed_tracks_summary_notification_message_weekly,
                context.getString(R.string.app_name),
                formattedDistanceSum);

        Notification notification = AppUtils.createReviewNotification(
                context,
                title,
                message,
                context.getString(R.string.unreviewed_tracks_summary_notification_action),
                10004,
                null,
                -1L);

        // Because the notify id is fixed, a newer summary replaces one that is still shown instead
        // of adding a second.
        manager.notify(10004, notification);

        UnreviewedTracksSummaryNotificationWorker.scheduleWorkers(context, prefs, true);
        return ListenableWorker.Result.success();
    }

}
