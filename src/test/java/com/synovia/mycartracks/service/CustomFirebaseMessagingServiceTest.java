package com.synovia.mycartracks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jakewharton.processphoenix.PhoenixActivity;
import app.database.DatabaseProvider;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.AppSettingsWorker;
import com.synovia.mycartracks.worker.DrivingAssistantWorker;
import com.synovia.mycartracks.worker.JobSyncWorker;
import com.synovia.mycartracks.worker.PlanUpgrade2Worker;
import com.synovia.mycartracks.worker.PlanUpgradeWorker;
import com.synovia.mycartracks.worker.SendActualPositionWorker;
import com.synovia.mycartracks.worker.SendFeedbackWorker;
import com.synovia.mycartracks.worker.SyncWorker2;
import com.synovia.mycartracks.worker.TestWork;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartHost;
import stubs.server.StandInProcess;

/**
 * Push messages as Firebase delivers them to the manifest's messaging service: each type ("tg")
 * reaches the part that handles it; an unknown type is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CustomFirebaseMessagingService service;
    private SharedPreferences prefs;

    @Before
    public void signedInWithASyncedCar() throws Exception {
        StartHost.createProviders(app);
        TestWork.start(app);
        prefs = TestWork.userWithSyncedCar(app);
        // Robolectric creates the service instance here, and push() calls it directly without
        // starting it through an intent.
        service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
    }

    /** The tracking checklist's check, which a start of auto-recording enqueues, ends with its test. */
    @After
    public void endWork() throws Exception {
        TestWork.awaitIdle();
    }

    @Test
    public void pushesThatHandWorkToTheirWorkers() throws Exception {
        // The jobs flag is turned on before the type 3 push, whose JobSyncWorker is among the
        // workers asserted below.
        prefs.edit().putBoolean("preference_jobs_enabled", true).commit();
        // Each push passes its data as alternating keys and values. This push carries type 3 and a
        // "gt" value.
        push(null, "tg", "3", "gt", "JOB");
        push(null, "tg", "4", "ue", "driver@example.org");
        push(null, "tg", "5");
        push(null, "tg", "6", "tmr", "{}");
        push(null, "tg", "9", "ce", "contact@example.org", "ci", "7");
        // This is the only push given a sender, a topic, before its type 16 data.
        push("/topics/free_users", "tg", "16", "ti", "Upgrade", "t", "Offer");

        // Each of the six pushes must produce exactly one WorkInfo, tagged with its worker's class
        // name.
        assertEnqueued(JobSyncWorker.class);
        assertEnqueued(AppSettingsWorker.class);
        assertEnqueued(PlanUpgradeWorker.class);
        assertEnqueued(DrivingAssistantWorker.class);
        assertEnqueued(SendFeedbackWorker.class);
        assertEnqueued(PlanUpgrade2Worker.class);
    }

    @Test
    public void pushesThatNotifyOpenSelectAndSwitch() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(null, "tg", "0", "ti", "Service", "t", "Your car is due");
        // Type 0 must post notification 10001 carrying the push's "t" text.
        Notification text = shadowOf(notifications).getNotification(10001);
        assertEquals("Your car is due", text.extras.getString(Notification.EXTRA_TEXT));

        push(null, "tg", "17", "ic", "AUTO_TRACKING_DISABLED", "ie", "OPEN");
        // Type 17 must post notification 300 with the string resource that matches its issue and
        // action codes.
        assertEquals(app.getString(R.string.app_state_issue_auto_tracking_disabled_open),
                shadowOf(notifications).getNotification(300).extras.getString(Notification.EXTRA_TEXT));

        long selected = AppUtils.getSelectedCarId(prefs);
        // Clears the selection to -1, so the type 14 push naming car 7 must bring back the id that
        // was selected before.
        AppUtils.setSelectedCarId(-1L, prefs);
        push(null, "tg", "14", "ci", "7");
        assertEquals(selected, AppUtils.getSelectedCarId(prefs));

        push(null, "tg", "11");
        push(null, "tg", "12");
        List<String> broadcasts = new ArrayList<>();
        // Collects the action of every broadcast sent so far, so types 11 and 12 can be checked
        // regardless of order.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            broadcasts.add(sent.getAction());
        }
        assertTrue(broadcasts.contains("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST"));
        assertTrue(broadcasts.contains("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST"));

        push(null, "tg", "7");
        assertTrue(prefs.getBoolean("preference_remote_logs_enabled", false));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Type 7 must turn remote logs on and schedule job 3001. Type 8 must turn them off and
        // cancel that job.
        assertNotNull(jobs.getPendingJob(3001));
        push(null, "tg", "8");
        assertFalse(prefs.getBoolean("preference_remote_logs_enabled", true));
        assertNull(jobs.getPendingJob(3001));

        // Clears earlier starts, so the next started activity can only come from the type 13 push.
        shadowOf(app).clearNextStartedActivities();
        push(null, "tg", "13");
        // Type 13 must start ProcessPhoenix's activity, which restarts the app's process.
        assertEquals(PhoenixActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushesThatAskForThePositionAndAVehicleSync() throws Exception {
        // The server is started only in this test. The finally block stops it even when an
        // assertion fails.
        StandInProcess server = StandInProcess.start();
        try {
            // Location permission is granted and a fix is simulated, so the position pushes have a
            // location to send.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.1);
            fix.setLongitude(17.1);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            push(null, "tg", "1", "ci", "7");
            push(null, "tg", "2", "ue", "driver@example.org");
            // Types 1 and 2 should each lead to one SendActualPositionWorker run, and every run
            // must succeed.
            for (WorkInfo run : TestWork.awaitRuns(app, SendActualPositionWorker.class, 2)) {
                assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
            }

            // This is a local car already marked as synced, and the type 10 vehicle sync is
            // expected to delete it.
            Car revoked = new Car();
            revoked.lastUpdate = 777L;
            revoked.sync = 1;
            long revokedId = ContentUris.parseId(DatabaseProvider.getProviderUtils(app).insertCar(revoked));
            push(null, "tg", "10");
            for (WorkInfo run : TestWork.awaitRuns(app, SyncWorker2.class, 1)) {
                assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
            }
            // The car must no longer be found once the SyncWorker2 run has succeeded.
            assertNull(DatabaseProvider.getProviderUtils(app).getCarById(revokedId));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPushOfAnUnknownTypeIsDropped() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        // Type "18" and an empty type are both expected to be dropped.
        push(null, "tg", "18");
        push(null, "tg", "");
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        // PlanUpgradeWorker's tag is checked as a sample worker that must not have been enqueued.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(PlanUpgradeWorker.class.getName()).get().isEmpty());
    }

    /** A data message as Firebase hands it to the service (its RECEIVE intent). */
    private void push(String from, String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Gives every push its own message id, because the messaging service may drop a repeated
        // id.
        intent.putExtra("google.message_id", "m" + System.nanoTime());
        if (from != null) {
            intent.putExtra("from", from);
        }
        // Reads the data as key/value pairs. An odd number of arguments would throw on data[i +
        // 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // Runs the message synchronously on the test thread, and the idle then drains anything it
        // posted to the main looper.
        service.handleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertEnqueued(Class<? extends ListenableWorker> worker) throws Exception {
        // The assertion message is the worker's simple name, so a failure shows which worker was
        // missing or duplicated.
        assertEquals(worker.getSimpleName(), 1,
                WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get().size());
    }
}
