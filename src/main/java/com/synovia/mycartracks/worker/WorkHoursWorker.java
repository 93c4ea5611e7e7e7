/*
 * Carries out the scheduled start and end of the user's configured work hours. doWork dispatches
 * on the work's action. INIT delegates to AppUtils.initWorkHours. START and STOP first apply any
 * pending work-hours action from settings. They then set the selected category, 0 at start and 1
 * at stop, and broadcast the matching auto-tracking action to AutoTrackingReceiver, each only when
 * its feature is enabled. Finally they schedule the next alarm from the work hours stored for
 * today's weekday.
 */
package com.synovia.mycartracks.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.WorkHours;

import ej.d_2;

import java.util.Calendar;

import androidx.work.ListenableWorker;

public class WorkHoursWorker extends AbstractWorker {

    public WorkHoursWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Turns a stored "classify_tracks" or "enable_recording" action into the matching enabled
     * flag, but only while work hours are enabled. The action is read with "classify_tracks" as
     * the default, so an unset key behaves like that action.
     */
    public static void applyWorkHoursAction(SharedPreferences prefs) {
        boolean workHoursEnabled = PreferenceStore.isWorkHoursEnabled(prefs);

        String workHoursAction = prefs.getString("preference_work_hours_action",
                "classify_tracks");
        d_2.a.a("workHoursAction: " + workHoursAction);

        boolean workHoursAutoCategoryEnabled =
                PreferenceStore.isWorkHoursAutoCategoryEnabled(prefs);
        boolean workHoursAutoRecordingEnabled =
                PreferenceStore.isWorkHoursAutoRecordingEnabled(prefs);

        if (workHoursEnabled
                && !TextUtils.isEmpty(workHoursAction)
                && workHoursAction.equals
                ("classify_tracks")) {
            // Only when the flag is off is it switched on and the action cleared. If the flag is
            // already on, the stored action is left in place.
            if (!workHoursAutoCategoryEnabled) {
                PreferenceStore.setWorkHoursAutoCategoryEnabled(true, prefs);
                // Putting null removes the key, so later reads fall back to the "classify_tracks"
                // default. commit writes synchronously, so the flag reads that follow in doWork
                // see the change.
                prefs.edit().putString("preference_work_hours_action", null)
                        .commit();
            }
        } else if (workHoursEnabled
                && !TextUtils.isEmpty(workHoursAction)
                && workHoursAction.equals
                ("enable_recording")) {
            if (!workHoursAutoRecordingEnabled) {
                d_2.a.a("setting work hours auto recording enabled: " + true);
                // Written directly under the preference key and committed before the action is
                // cleared, so the auto-recording flag read in doWork reflects it.
                prefs.edit().putBoolean("preference_work_hours_auto_recording",
                        true).commit();
                prefs.edit().putString("preference_work_hours_action", null)
                        .commit();
            }
        }
    }

    @Override
    public final void initialize() {

    }

    @Override
    public final ListenableWorker.Result doWork() {
        d_2.a.a("doWork()");
        String action = getAction();
        d_2.a.a("action: " + action);
        Context context = getApplicationContext();
        // Preferences are fetched on each run rather than stored in a field, since initialize sets
        // nothing.
        SharedPreferences preferences = PreferenceStore.getPreferences(context);

        // TextUtils.equals accepts a null action here, while the branches below call equals on the
        // action itself.
        if (TextUtils.equals(action, "com.synovia.mycartracks.INIT_WORK_HOURS_ACTION")) {
            AppUtils.initWorkHours(context);
        } else if (action.equals("com.synovia.mycartracks.START_WORK_HOURS_ACTION")) {
            // The pending action is applied before the flags are read, so a newly enabled feature
            // takes effect in this same run.
            applyWorkHoursAction(preferences);

            boolean workHoursEnabled = PreferenceStore.isWorkHoursEnabled(preferences);
            boolean workHoursAutoCategoryEnabled =
                    PreferenceStore.isWorkHoursAutoCategoryEnabled(preferences);
            boolean workHoursAutoRecordingEnabled =
                    PreferenceStore.isWorkHoursAutoRecordingEnabled(preferences);

            if (workHoursEnabled && workHoursAutoCategoryEnabled) {
                // Category id 0 is selected at the start of work hours; the stop branch selects 1.
                AppUtils.setSelectedCategoryId(0, preferences);
            }

            // Enable recording
            if (workHoursEnabled && workHoursAutoRecordingEnabled) {
                String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
                d_2.a.a("autoRecordingAction: " + autoRecordingAction);

                autoRecordingAction.equals("move");

                // An explicit intent targets AutoTrackingReceiver directly; the action string
                // tells it to start tracking.
                Intent autoTrackingBroadcastIntent = new Intent(context, AutoTrackingReceiver.class);
                autoTrackingBroadcastIntent.setAction
                        ("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
                context.sendBroadcast(autoTrackingBroadcastIntent);
            }

            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            d_2.a.a(">>> schedule start time...");
            // The next alarm is looked up for today's day of week (Sunday 1 to Saturday 7) and
            // scheduled at that entry's start time, with the start pending intent.
            WorkHours workHours = AppUtils.getWorkHours(day, preferences);
            PendingIntent pendingIntent =
                    AppUtils.getStartWorkHoursPendingIntent(workHours.day, context);
            AppUtils.scheduleWorkHoursAlarm(context, workHours.startTime, workHours.day, pendingIntent, true);
        } else if (action.equals("com.synovia.mycartracks.STOP_WORK_HOURS_ACTION")) {
            applyWorkHoursAction(preferences);

            boolean workHoursEnabled = PreferenceStore.isWorkHoursEnabled(preferences);
            boolean workHoursAutoCategoryEnabled =
                    PreferenceStore.isWorkHoursAutoCategoryEnabled(preferences);
            boolean workHoursAutoRecordingEnabled =
                    PreferenceStore.isWorkHoursAutoRecordingEnabled(preferences);

            // Mirrors the start branch: category id 1 is selected when work hours end.
            if (workHoursEnabled && workHoursAutoCategoryEnabled) {
                AppUtils.setSelectedCategoryId(1, preferences);
            }

            // Disable recording
            if (workHoursEnabled && workHoursAutoRecordingEnabled) {
                String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
                d_2.a.a("autoRecordingAction: " + autoRecordingAction);

                autoRecordingAction.equals("move");

                Intent autoTrackingBroadcastIntent = new Intent(context, AutoTrackingReceiver.class);
                autoTrackingBroadcastIntent.setAction
                        ("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
                context.sendBroadcast(autoTrackingBroadcastIntent);
            }

            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            d_2.a.a(">>> schedule start time...");
            WorkHours workHours = AppUtils.getWorkHours(day, preferences);
            PendingIntent pendingIntent =
                    AppUtils.getStopWorkHoursPendingIntent(workHours.day, context);
            // The stop branch schedules from the end time, using the stop pending intent for the
            // same day.
            AppUtils.scheduleWorkHoursAlarm(context, workHours.endTime, workHours.day, pendingIntent, true);
        }

        // Returns success for every action, including an unrecognised one, so WorkManager never
        // retries this work.
        return ListenableWorker.Result.success();
    }

}
