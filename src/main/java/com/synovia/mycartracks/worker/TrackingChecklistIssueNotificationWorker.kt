/*
 * Posts or clears one high-priority notification that warns the user when the tracking checklist
 * is open, or when auto-tracking is enabled but no track has been recorded at least 12 hours after
 * the app was first opened. schedulePeriodicCheck keeps a unique run going every 6 hours, and
 * enqueueOneTimeCheck starts a unique immediate run. Both of them, and doWork, first call
 * isTrackingActive. doWork chooses a message from the issue state and the track count, then either
 * cancels notification 300 or posts it. The notification has a tap action that opens the main
 * screen and a fix-it action that opens the checklist screen.
 */
package com.synovia.mycartracks.worker

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.synovia.mycartracks.R
import com.synovia.mycartracks.activity.MainActivity3
import com.synovia.mycartracks.activity.TrackingChecklistActivity
import com.synovia.mycartracks.support.AppUtils
import com.synovia.mycartracks.support.PermissionHelper
import com.synovia.mycartracks.support.PreferenceStore
import app.database.DatabaseProvider
import ej.d_2
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class TrackingChecklistIssueNotificationWorker(
    context: Context,
    workerParams: WorkerParameters,
) : AbstractWorker(context, workerParams) {
    @JvmField
    val preferences: SharedPreferences = PreferenceStore.getPreferences(context)

    override fun doWork(): ListenableWorker.Result {
        val appContext = applicationContext
        val prefs = preferences
        // When neither auto-tracking nor a recording is active, the warning is removed so a stale
        // one does not stay on screen.
        if (!isTrackingActive(appContext, prefs)) {
            val notificationManager =
                appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(NOTIF_ID)
            return ListenableWorker.Result.success()
        }
        val db = DatabaseProvider.getProviderUtils(appContext)
        val issueState =
            PermissionHelper.getIssueState(appContext, prefs, db, true)
        val message =
            when {
                // The checklist-open case wins, so the silent-failure branch and its track-count
                // query are skipped.
                issueState.isChecklistOpen ->
                    appContext.getString(R.string.app_state_issue_tracking_checklist_open)

                // Because && short-circuits, getTrackCount runs only when the issue is unhandled
                // and auto-tracking itself is enabled; an ongoing recording alone never reaches
                // this branch.
                !issueState.isHandled &&
                    AppUtils.isAutoTrackingEnabled(prefs) &&
                    db.getTrackCount() <= 0L -> {
                    val appFirstOpenTimestamp = PreferenceStore.getAppFirstOpenTimestamp(prefs)
                    // A first-open time of zero or less counts as unset, so no message is chosen
                    // and the notification is cancelled below.
                    if (appFirstOpenTimestamp <= 0L) {
                        d_2.a.a(
                            "Skip silent failure issue: appFirstOpenTimestamp is not initialized yet.",
                        )
                        null
                    } else {
                        // For example, with a first open 13 hours ago appAgeMs is 46,800,000,
                        // which is at least 43,200,000, so the message is shown. At 11 hours it is
                        // null.
                        val appAgeMs = System.currentTimeMillis() - appFirstOpenTimestamp
                        // getDateTimeInstance formats the time in the default locale and time
                        // zone; the string is used only in the line below.
                        val formattedFirstTrackUtc =
                            DateFormat
                                .getDateTimeInstance(
                                    DateFormat.MEDIUM,
                                    DateFormat.MEDIUM,
                                ).format(Date(appFirstOpenTimestamp))
                        d_2.a.a(
                            "Silent failure issue check based on app first open: %d (%s), appAgeMs=%d",
                            appFirstOpenTimestamp,
                            formattedFirstTrackUtc,
                            appAgeMs,
                        )
                        if (appAgeMs >= SILENT_FAILURE_AGE_MS) {
                            appContext.getString(R.string.app_state_issue_tracking_silent_failure_open)
                        } else {
                            null
                        }
                    }
                }

                else -> null
            }

        // A null message covers every case except checklist-open and a qualifying silent failure.
        // Cancelling here makes the warning disappear once the issue is resolved.
        if (message == null) {
            val notificationManager =
                appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.cancel(NOTIF_ID)
            return ListenableWorker.Result.success()
        }

        val title = appContext.getString(R.string.app_state_issue_open_title)
        val notificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (notificationManager == null) {
            // Returns success, not retry, so WorkManager does not reschedule this run.
            d_2.a.i(
                "Unable to show tracking checklist issue notification, manager is null.",
            )
            return ListenableWorker.Result.success()
        }

        val resultIntent = Intent(appContext, MainActivity3::class.java)
        // SINGLE_TOP with CLEAR_TOP brings back an existing MainActivity3 instead of stacking a
        // new one.
        resultIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        resultIntent.putExtra("notificationId", NOTIF_ID)
        // From API 31 (S) a PendingIntent must state its mutability. FLAG_UPDATE_CURRENT replaces
        // the extras of a matching existing PendingIntent.
        val mutability =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        val resultPendingIntent =
            PendingIntent.getActivity(appContext, 0, resultIntent, mutability)

        // On Android 8+ the settings of channel "3003" govern how this notification alerts.
        val mBuilder = NotificationCompat.Builder(appContext, "3003")
        mBuilder.setCategory("tracking_checklist_issue")
        mBuilder.setColor(appContext.resources.getColor(R.color.red3))
        mBuilder.setAutoCancel(true)
        // Each periodic run posts again under the same id; alert-once makes those updates silent.
        mBuilder.setOnlyAlertOnce(true)
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        mBuilder.setContentTitle(title)
        mBuilder.setContentText(message)
        mBuilder.setSmallIcon(R.drawable.ic_notif_recording_new)
        mBuilder.setContentIntent(resultPendingIntent)
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
        // A one-entry pattern of 0 ms gives no vibration.
        mBuilder.setVibrate(longArrayOf(0L))
        mBuilder.setWhen(0L)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(message)
        mBuilder.setStyle(bigTextStyle)

        val settingsIntent = Intent(appContext, TrackingChecklistActivity::class.java)
        // Unlike the tap intent, this one also sets NEW_TASK.
        settingsIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        settingsIntent.putExtra("notificationId", NOTIF_ID)
        val settingsPendingIntent =
            PendingIntent.getActivity(appContext, 101, settingsIntent, mutability)
        mBuilder.addAction(
            NotificationCompat.Action.Builder(
                R.drawable.ic_settings_white_24dp,
                appContext.getString(R.string.fix_it),
                settingsPendingIntent,
            ).build(),
        )

        val builtNotification = mBuilder.build()
        // Sets the alert-once flag directly on the built Notification as well.
        builtNotification.flags = builtNotification.flags or Notification.FLAG_ONLY_ALERT_ONCE
        notificationManager.notify(NOTIF_ID, builtNotification)
        return ListenableWorker.Result.success()
    }

    companion object {
        /**
         * Every notify and cancel call uses this id, so all paths act on the same single
         * notification.
         */
        private const val NOTIF_ID = 300

        @JvmField
        val SILENT_FAILURE_AGE_MS = TimeUnit.HOURS.toMillis(12)

        @JvmStatic
        fun schedulePeriodicCheck(context: Context, preferences: SharedPreferences) {
            val workManager = WorkManager.getInstance(context)
            if (!isTrackingActive(context, preferences)) {
                workManager.cancelUniqueWork(periodicWorkName())
                workManager.cancelUniqueWork(oneTimeWorkName())
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.cancel(NOTIF_ID)
                return
            }

            // A 6-hour interval means that, subject to WorkManager timing, a silent failure shows
            // up at most about 6 hours after the 12-hour threshold is passed.
            val periodicWork: PeriodicWorkRequest =
                PeriodicWorkRequest.Builder(TrackingChecklistIssueNotificationWorker::class.java, 6L, TimeUnit.HOURS)
                    .build()

            // UPDATE keeps an existing periodic schedule under this name and updates its request
            // rather than starting over.
            workManager.enqueueUniquePeriodicWork(
                periodicWorkName(),
                ExistingPeriodicWorkPolicy.UPDATE,
                periodicWork,
            )
        }

        @JvmStatic
        fun enqueueOneTimeCheck(context: Context, preferences: SharedPreferences) {
            if (!isTrackingActive(context, preferences)) {
                d_2.a.a(
                    "Skip one-time tracking checklist issue worker enqueue; auto-tracking mode not eligible.",
                )
                return
            }
            val oneTimeWork =
                OneTimeWorkRequest.Builder(TrackingChecklistIssueNotificationWorker::class.java).build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                oneTimeWorkName(),
                ExistingWorkPolicy.REPLACE,
                oneTimeWork,
            )
        }

        @JvmStatic
        fun isTrackingActive(context: Context, preferences: SharedPreferences): Boolean {
            if (AppUtils.isAutoTrackingEnabled(preferences)) {
                return true
            }
            val recordingTrackId =
                preferences.getLong(
                    context.getString(R.string.recording_track_key),
                    -1,
                )
            return recordingTrackId > 0
        }

        /**
         * These unique names link the enqueue calls to the cancelUniqueWork calls.
         */
        private fun oneTimeWorkName() = "tracking_checklist_issue_notification_now"

        private fun periodicWorkName() = "tracking_checklist_issue_notification_periodic"
    }
}
