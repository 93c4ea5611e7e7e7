/*
 * Exercises job sync against one StandInProcess server shared by the whole class. The first test
 * sends a local job up, deletes it, lets a push recreate it with its notification, and rejects it
 * through that notification's action. The second toggles the job settings and counts the syncs
 * that follow. setUp gives each test a fresh WorkManager and a signed-in user, so runs counted by
 * tag belong to that test alone. Runs are awaited by a growing count because every earlier
 * JobSyncWorker run of the test stays in the tag query.
 */
package com.synovia.mycartracks.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.JobDetailActivity;
import com.synovia.mycartracks.activity.JobSettingsActivity;
import com.synovia.mycartracks.activity.JobsActivity;
import com.synovia.mycartracks.model.Job;
import com.synovia.mycartracks.model.JobCustomer;
import com.synovia.mycartracks.service.CustomFirebaseMessagingService;
import com.synovia.mycartracks.support.AppUtils;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.JobContract;
import start.StartHost;
import stubs.server.StandInProcess;

/**
 * Job sync with the stand-in server: "sync all" from the jobs list, the server's push that brings
 * a job and its customer down with its accept/reject notification, and the reject handled by
 * JobReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class JobSyncWorkerTest {
    private static final String USER = "driver@example.org";
    private static StandInProcess server;
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private MyTracksProviderUtilsImpl utils;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class rather than per test, and stopped in stopServer after both
        // tests.
        server = StandInProcess.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        TestWork.start(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        AppUtils.setUserEmail(prefs, USER);
        utils = new MyTracksProviderUtilsImpl(context.getContentResolver(), 22);
    }

    @Test
    public void syncAllSendsTheJobsAndThePushBringsOneBackWhoseRejectIsSent() throws Exception {
        Job job = new Job();
        job.description = "Fix roof";
        job.state = "open";
        job.createUser = USER;
        job.assignedUsers = "";
        job.dueDate = -1L;
        job.durationEstimated = -1L;
        job.startTime = -1L;
        job.endTime = -1L;
        job.realStartTime = -1L;
        job.realEndTime = -1L;
        JobCustomer customer = new JobCustomer();
        customer.companyName = "Roofs Ltd";
        customer.personName = "Ann";
        utils.insertJobWithLogs(null, job, customer, null);
        // insertJobWithLogs fills in job.id, which is why the id is read only after the call.
        long id = job.id;

        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        // performIdentifierAction returns true only if the sync-all item was handled; that
        // handling enqueues the first JobSyncWorker run.
        assertTrue(jobs.toolbar.getMenu().performIdentifierAction(R.id.menu_synchronize_all, 0));
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, JobSyncWorker.class, 1).get(0).getState());
        Job sent = utils.getJob(id);
        // After a successful upload the job is marked synced (sync 1) and carries the id the
        // server gave it.
        assertEquals(1, sent.sync);
        assertTrue(sent.serverId > 0);

        // The job is gone from this device; the server's push for the user's jobs brings it back.
        context.getContentResolver().delete(JobContract.CONTENT_URI, null, null);
        prefs.edit().putBoolean("preference_jobs_enabled", true).commit();
        Bundle data = new Bundle();
        data.putString("tg", "3");
        data.putString("gt", "job");
        CustomFirebaseMessagingService messaging = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage(data));
        // A count of 2 covers the sync-all run above plus the run the push enqueues, and all of
        // them must have succeeded.
        List<WorkInfo> runs = TestWork.awaitRuns(context, JobSyncWorker.class, 2);
        assertTrue(runs.stream().allMatch(run -> run.getState() == WorkInfo.State.SUCCEEDED));

        Notification notification = null;
        // Scans every posted notification and keeps the last one with the new-job title; if none
        // matches, notification stays null and the next assertion fails.
        for (Notification posted : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (context.getString(R.string.mycartracks_new_job).equals(shadowOf(posted).getContentTitle().toString())) {
                notification = posted;
            }
        }
        assertEquals("Fix roof", shadowOf(notification).getContentText().toString());
        // The second action is the reject; its PendingIntent is fired below.
        assertEquals(context.getString(R.string.reject_uppercase), notification.actions[1].title.toString());
        // Opens the detail screen from the notification's saved content intent; the company name
        // shown there proves the push brought the customer down with the job.
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Roofs Ltd", ((TextView) detail.findViewById(R.id.manage_job_cutomer_detail_company_name)).getText().toString());

        notification.actions[1].actionIntent.send();
        // The reject is delivered on the main looper, so the looper must be idled before the third
        // sync run can be enqueued.
        shadowOf(Looper.getMainLooper()).idle();
        runs = TestWork.awaitRuns(context, JobSyncWorker.class, 3);
        assertTrue(runs.stream().allMatch(run -> run.getState() == WorkInfo.State.SUCCEEDED));
        // Looked up by server id because the row was deleted and then recreated by the push, so
        // its local id need not match id.
        Job back = utils.getJobByServerId(sent.serverId);
        assertEquals("not_accepted", back.state);
        // A state of not_accepted with sync 1 means the reject was stored and already sent back
        // up.
        assertEquals(1, back.sync);
    }

    @Test
    public void turningJobsOnInTheirSettingsSyncsThemOnlyWithAutoLogging() throws Exception {
        JobSettingsActivity settings = Robolectric.buildActivity(JobSettingsActivity.class).setup().get();
        // Idling lets the settings fragment attach, so getFragments() has the preference page at
        // index 0.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        CheckBoxPreference jobsOn = page.findPreference("preference_jobs_enabled");
        CheckBoxPreference autoLogging = page.findPreference("preference_jobs_auto_logging");

        jobsOn.performClick();
        assertTrue(AppUtils.isJobsEnabled(prefs));
        // The second click turns jobs back off, so the next enabling happens with auto-logging
        // already on.
        jobsOn.performClick();

        autoLogging.performClick();
        jobsOn.performClick();
        assertTrue(AppUtils.isJobsEnabled(prefs) && AppUtils.isJobsAutoLoggingEnabled(prefs));
        // one sync: the first time jobs were turned on, without auto-logging, sent nothing
        List<WorkInfo> runs = TestWork.awaitRuns(context, JobSyncWorker.class, 1);
        assertEquals(1, runs.size());
        assertEquals(WorkInfo.State.SUCCEEDED, runs.get(0).getState());
    }
}

