/*
 * Checks the work-hours feature through three entry points. The first is the settings page's
 * switch and week entry. The second is a boot broadcast handled by WorkHoursWorker. The third is
 * the start and stop PendingIntents fired directly. Every test shares setUp's prefs, where Sunday
 * is disabled, so alarms are expected only for Calendar days 2 to 7. scheduled() reduces the
 * AlarmManager shadow to sorted "ACTION day" strings. lastAutoTrackingBroadcast() reports the last
 * explicit intent sent to AutoTrackingReceiver.
 */
package com.synovia.mycartracks.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;

import com.synovia.mycartracks.activity.WorkHoursSettingsActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.ui.activity.WorkHoursSetDaysActivity2;
import com.synovia.mycartracks.worker.TestWork;
import com.synovia.mycartracks.worker.WorkHoursWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import start.StartHost;

/**
 * Work hours: the settings page's switch sets (and clears) a start and a stop alarm for each working
 * day, and its week entry opens the week screen (WorkHoursScreensTest); a boot sets them again through WorkHoursWorker; at the start and stop alarms the worker switches
 * the category and auto-recording and sets the day's alarm for the next week.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkHoursTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        TestWork.start(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        // Sunday is off; the other days keep their 8:00-16:00.
        prefs.edit().putBoolean("preference_work_hours_day_enabled_" + Calendar.SUNDAY, false).commit();
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The tracking checklist's check, which a start of auto-recording enqueues, ends with its test. */
    @After
    public void endWork() throws Exception {
        TestWork.awaitIdle();
    }

    @Test
    public void theSettingsSwitchSetsAndClearsTheAlarmsOfTheWorkingDays() {
        // setup() takes the activity through create, start and resume. The idle then lets the
        // preference fragment's transaction commit before it is looked up.
        WorkHoursSettingsActivity page = Robolectric.buildActivity(WorkHoursSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings page is expected to hold one fragment, the preference fragment, at index 0.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);

        // The first click turns the switch on, and that should set one start alarm and one stop
        // alarm per enabled day.
        fragment.findPreference("preference_work_hours_enabled").performClick();
        assertTrue(prefs.getBoolean("preference_work_hours_enabled", false));
        // Days 2 to 7 are MONDAY to SATURDAY in Calendar numbering, with SUNDAY (1) left out by
        // setUp. The START entries come first because the list is sorted.
        assertEquals(List.of("START_WORK_HOURS_BROADCAST 2", "START_WORK_HOURS_BROADCAST 3", "START_WORK_HOURS_BROADCAST 4",
                "START_WORK_HOURS_BROADCAST 5", "START_WORK_HOURS_BROADCAST 6", "START_WORK_HOURS_BROADCAST 7",
                "STOP_WORK_HOURS_BROADCAST 2", "STOP_WORK_HOURS_BROADCAST 3", "STOP_WORK_HOURS_BROADCAST 4",
                "STOP_WORK_HOURS_BROADCAST 5", "STOP_WORK_HOURS_BROADCAST 6", "STOP_WORK_HOURS_BROADCAST 7"), scheduled());

        // Clicking the week entry must launch WorkHoursSetDaysActivity2 from the page.
        fragment.findPreference("preference_work_hours_days").performClick();
        assertEquals(WorkHoursSetDaysActivity2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The second click turns the switch off, and every alarm must be cancelled, leaving none
        // scheduled.
        fragment.findPreference("preference_work_hours_enabled").performClick();
        assertEquals(List.of(), scheduled());
    }

    @Test
    public void atBootAndAtTheSetTimesTheWorkerStartsAndStopsRecording() throws Exception {
        // Both flags are needed, because the last test shows that auto-recording alone starts
        // nothing.
        prefs.edit().putBoolean("preference_work_hours_enabled", true)
                .putBoolean("preference_work_hours_auto_recording", true).commit();
        // The boot broadcast should lead to one WorkHoursWorker run, which sets the alarms again.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, WorkHoursWorker.class, 1).get(0).getState());
        // 12 alarms is 6 working days times a start and a stop.
        assertEquals(12, scheduled().size());

        // Fires today's own alarm intents directly instead of waiting for their scheduled times.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        AppUtils.getStartWorkHoursPendingIntent(today, context).send();
        // The second run counts the boot run as the first. The stop alarm below then expects a
        // third run.
        TestWork.awaitRuns(context, WorkHoursWorker.class, 2);
        // At the start alarm, the selected category becomes 0 and START auto-tracking is
        // broadcast. At the stop alarm, the category becomes 1 and STOP is broadcast.
        assertEquals(0, AppUtils.getSelectedCategoryId(prefs));
        assertEquals("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST", lastAutoTrackingBroadcast());

        AppUtils.getStopWorkHoursPendingIntent(today, context).send();
        TestWork.awaitRuns(context, WorkHoursWorker.class, 3);
        assertEquals(1, AppUtils.getSelectedCategoryId(prefs));
        assertEquals("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST", lastAutoTrackingBroadcast());
    }

    @Test
    public void withWorkHoursOffTheAlarmsStartNoRecording() throws Exception {
        prefs.edit().putBoolean("preference_work_hours_auto_recording", true).commit();
        // preference_work_hours_enabled is never set here, so the worker runs with work hours off.
        AppUtils.getStartWorkHoursPendingIntent(Calendar.MONDAY, context).send();
        TestWork.awaitRuns(context, WorkHoursWorker.class, 1);
        // null means no intent addressed to AutoTrackingReceiver was broadcast at all.
        assertEquals(null, lastAutoTrackingBroadcast());
    }

    /** Each alarm set, as its action and day, in order of action and day. */
    private List<String> scheduled() {
        List<String> names = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The saved intent and the request code are read from the alarm's PendingIntent
            // through its shadow.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            int code = shadowOf(alarm.operation).getRequestCode();
            // Every alarm must target WorkHoursReceiver explicitly.
            assertEquals(WorkHoursReceiver.class.getName(), intent.getComponent().getClassName());
            // Strips the package prefix from the action and keeps the last decimal digit of the
            // request code as the day. For example, a code ending in 4 yields
            // "START_WORK_HOURS_BROADCAST 4".
            names.add(intent.getAction().substring("com.synovia.mycartracks.".length()) + " " + code % 10);
        }
        // Natural string order puts START before STOP, because 'A' sorts before 'O'. Days sort
        // numerically here because each is a single digit.
        names.sort(null);
        return names;
    }

    private String lastAutoTrackingBroadcast() {
        // Stays null when no matching broadcast was sent.
        String action = null;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            // Implicit intents are skipped. A later match overwrites an earlier one, so the last
            // one sent wins.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AutoTrackingReceiver.class.getName())) {
                action = intent.getAction();
            }
        }
        return action;
    }
}
