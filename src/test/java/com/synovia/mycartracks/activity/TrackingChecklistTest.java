/*
 * Checks the tracking checklist from four entry points. These are the home screen's recording
 * switch, which makes the check post an issue notification whose "fix it" opens the checklist; the
 * home card's fix button; a row's own fix button; and the checklist worker run directly. A final
 * test leaves the checklist after its issues are fixed and expects the auto-recording restart
 * service to run until the charger service is reported running. Each test starts from the same
 * setup: providers, TestWork, exact alarms allowed, and the notification manager. Most steps wait
 * through the await helper, which idles the main looper between polls.
 */
package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import app.callbacks.MainFragment;
import app.ui.listeners.ChecklistItem;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.service.AutoTrackingRestartService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.worker.TestWork;
import com.synovia.mycartracks.worker.TrackingChecklistIssueNotificationWorker;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import start.StartHost;

/**
 * The tracking checklist: switching auto-recording on runs the checklist check
 * (TrackingChecklistIssueNotificationWorker), whose notification's "fix it" opens
 * TrackingChecklistActivity with a row for each check, passed or failed; with no recording mode on,
 * the check withdraws an earlier notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingChecklistTest {
    /**
     * The Application is used so that shadowOf gives access to granted permissions and to started
     * services.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp. Issue notifications are looked up under id 300.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        // Started before any screen is built, because later steps enqueue work and run it through
        // TestWork and WorkManager.
        TestWork.start(context);
        // The shadow alarm manager reports in every test that exact alarms may be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit().putInt("preference_required_steps", -1).commit();
    }

    @Test
    public void aFailedCheckIsNotifiedAndItsFixOpensTheChecklist() throws Exception {
        // Location and activity recognition permissions are granted, so the GPS row can pass in
        // this test.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // Idles the looper so the home fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The home page is the fragment tagged "f0".
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        // An ACTION_UP touch flips the switch, which turns auto-recording on and starts the
        // checklist check.
        home.recordingSwitch.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // The check posts the issue under id 300, the same id that the withdrawal test expects to
        // disappear.
        Notification issue = await(() -> shadowOf(notifications).getNotification(300));
        assertEquals(context.getString(R.string.app_state_issue_open_title), shadowOf(issue).getContentTitle().toString());
        assertEquals(context.getString(R.string.app_state_issue_tracking_checklist_open), shadowOf(issue).getContentText().toString());
        assertEquals(context.getString(R.string.fix_it), issue.actions[0].title.toString());

        // Opens the checklist with the intent saved in the action's PendingIntent, as tapping "fix
        // it" would.
        TrackingChecklistActivity checklist = Robolectric.buildActivity(TrackingChecklistActivity.class,
                shadowOf(issue.actions[0].actionIntent).getSavedIntent()).setup().get();
        // Waits until the list shows rows, because its checks are loaded after setup.
        await(() -> checklist.listView.getAdapter().getCount() > 0 ? checklist : null);
        ChecklistItem gps = row(checklist, R.string.gps);
        ChecklistItem accuracy = row(checklist, R.string.location_accuracy);
        assertTrue(gps.enabled);
        // The network location provider is not enabled here, and the location accuracy row fails;
        // the last test enables it and sees the row pass.
        assertFalse(accuracy.enabled);
    }

    @Test
    public void theHomeCardsFixButtonOpensTheChecklist() throws Exception {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button fix = main.findViewById(R.id.f_tracking_checklist_fix_issues);
        assertEquals(context.getString(R.string.fix_issues), fix.getText().toString());
        // Drains the activities that were started while the home screen opened, so that the next
        // read returns the one the click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }

        fix.performClick();
        assertEquals(TrackingChecklistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the start's works and the home page's tasks end before the next test's application starts
        await(() -> WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get().isEmpty() ? main : null);
        // Waits on an empty task queued on each executor behind the home page's earlier tasks.
        MainActivity3.executor.submit(() -> { }).get();
        MainFragment.executor.submit(() -> { }).get();
    }

    @Test
    public void theVendorPowerSaverAlertsFixItMarksItsRowFixed() throws Exception {
        // Opened without an intent, straight into the list.
        TrackingChecklistActivity checklist = Robolectric.buildActivity(TrackingChecklistActivity.class).setup().get();
        await(() -> checklist.listView.getAdapter().getCount() > 0 ? checklist : null);
        // The row's index in items is also its position in the adapter, and the view below is
        // built from that position.
        int position = checklist.items.indexOf(row(checklist, R.string.vendor_power_saver));
        // The vendor power saver row starts out failed, since nothing here has confirmed it.
        assertFalse(checklist.items.get(position).enabled);

        // Builds the row's view from the adapter and clicks its fix button, which opens a dialog.
        checklist.listView.getAdapter().getView(position, null, checklist.listView).findViewById(R.id.li_item_tracking_checklist_fix_warn_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must mark the row as passed, and the test waits until the list
        // reflects that.
        await(() -> row(checklist, R.string.vendor_power_saver).enabled ? checklist : null);
    }

    @Test
    public void anEarlierIssueIsWithdrawnWhileNoRecordingModeIsOn() throws Exception {
        notifications.notify(300, new Notification.Builder(context, "3003").setSmallIcon(R.drawable.ic_notif_recording_new).build());
        // No recording mode is set in the preferences when the worker runs synchronously through
        // TestWork.
        WorkInfo run = TestWork.run(context, new OneTimeWorkRequest.Builder(TrackingChecklistIssueNotificationWorker.class).build());
        assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
        assertNull(shadowOf(notifications).getNotification(300));
    }

    @Test
    public void leavingTheChecklistWithItsIssueFixedRestartsTheRecordingMode() throws Exception {
        // Turns on the charger recording mode and stores the other values the test needs,
        // including the vendor power saver confirmation.
        context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE).edit()
                .putString("preference_auto_recording_action", "charger").putBoolean("preference_auto_tracking_enabled", true)
                .putString("preference_user_email", "driver@example.org").putBoolean("preference_vendor_specific_power_saver_confirmed", true).commit();
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        ActivityController<TrackingChecklistActivity> screen = Robolectric.buildActivity(TrackingChecklistActivity.class).setup();
        TrackingChecklistActivity checklist = screen.get();
        // Waits until the screen has recorded that an issue existed when it started and the list
        // has rows.
        await(() -> checklist.hadAnyIssueOnStart && checklist.listView.getAdapter().getCount() > 0 ? checklist : null);

        // Granting these permissions and enabling the network provider clears the issues.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Pausing and resuming makes the screen run its checks again.
        screen.pause().resume();
        await(() -> row(checklist, R.string.location_accuracy).enabled ? checklist : null);
        // Leaving the screen while its issues are fixed is the step expected to start the restart
        // service.
        screen.pause();
        Intent restart;
        // Skips any other started services until the restart service's intent is found.
        do {
            restart = shadowOf(context).getNextStartedService();
        } while (!AutoTrackingRestartService.class.getName().equals(restart.getComponent().getClassName()));

        // Runs the service with the intent that was found, using start id 1.
        ServiceController<AutoTrackingRestartService> service = Robolectric.buildService(AutoTrackingRestartService.class, restart).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        ActivityManager.RunningServiceInfo charger = new ActivityManager.RunningServiceInfo();
        charger.service = new ComponentName(context, ChargerAutoTrackingService.class);
        // Once the activity manager lists the charger service as running, the restart service is
        // expected to stop itself and leave the foreground.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(charger));
        await(() -> shadowOf(service.get()).isStoppedBySelf() ? service : null);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /**
     * Finds a row by comparing its title with the resource string and fails the test if no row
     * matches.
     */
    private static ChecklistItem row(TrackingChecklistActivity checklist, int title) {
        for (ChecklistItem item : checklist.items) {
            if (item.title.equals(checklist.getString(title))) {
                return item;
            }
        }
        throw new AssertionError("no row " + checklist.getString(title));
    }

    /**
     * Idles the main looper, then asks the query, up to 100 times with 50 ms sleeps, about 5 s in
     * all. A null answer means "not yet", which is why callers pass ternaries that return the
     * checklist or null.
     */
    private static <T> T await(java.util.concurrent.Callable<T> query) throws Exception {
        for (int wait = 0; wait < 100; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = query.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
