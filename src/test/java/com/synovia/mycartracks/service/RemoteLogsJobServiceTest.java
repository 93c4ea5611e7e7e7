/*
 * Checks the remote-logs job under Robolectric. One test turns remote logs on and sends a boot
 * broadcast, which leaves job 3001 pending; it then logs a line, sees it in the device-log table,
 * runs onStartJob by hand, waits for the job to finish, and expects the line gone and the job
 * pending again. The other test sets a start time 25 hours back; it expects onStartJob to return
 * false, job 3001 to be gone and the preference to be switched off. Each test starts from the user
 * with a synced car that TestWork sets up, plus a fixed ANDROID_ID.
 */
package com.synovia.mycartracks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.synovia.mycartracks.worker.TestWork;

import devicelogs.DeviceLogs;

import logging.AppLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInProcess;

/**
 * Remote logs: while they are on, the app's log lines are kept in the device-log table, and the
 * scheduled job uploads them to the log server and empties the table; after 24 hours the job ends
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLogsJobServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's scheduler; the tests ask it for job 3001 to tell whether the job is pending.
     */
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private SharedPreferences prefs;

    @Before
    public void signedIn() {
        prefs = TestWork.userWithSyncedCar(app);
        // A fixed ANDROID_ID is written before each test, so anything that reads the secure
        // setting gets a set value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1e5b7d4a60");
    }

    @Test
    public void afterARestartTheLinesAreUploadedAndTheTableEmptied() throws Exception {
        // The server is stopped in the finally block, so a failed assertion still stops it before
        // later tests run.
        StandInProcess server = StandInProcess.start();
        try {
            // The start time is now, well inside the 24 hours that the second test goes past, so
            // the job keeps remote logs on.
            prefs.edit().putBoolean("preference_remote_logs_enabled", true)
                    .putLong("preference_remote_logs_start_time", System.currentTimeMillis()).commit();
            // BOOT_COMPLETED is aimed at the app's own package, and the looper is idled so the
            // broadcast is delivered before job 3001 is checked.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(jobs.getPendingJob(3001));

            AppLog.logger.warn("fuel level low");
            assertTrue(storedLines().contains("fuel level low"));

            RemoteLogsJobService job = Robolectric.buildService(RemoteLogsJobService.class).create().get();
            // The pending job is cancelled before the manual run, so the later getPendingJob check
            // passes only if that run schedules it again.
            jobs.cancel(3001);
            // true means the work goes on in the background, which the polling loop below waits
            // for; null parameters are all this run gets.
            assertTrue(job.onStartJob(null));
            // Up to 100 polls of 50 ms each, about five seconds, for jobFinished to be called.
            for (int wait = 0; wait < 100 && !shadowOf(job).getIsJobFinished(); wait++) {
                Thread.sleep(50);
            }
            assertTrue(shadowOf(job).getIsJobFinished());
            assertFalse(storedLines().contains("fuel level low"));
            assertNotNull(jobs.getPendingJob(3001));
        } finally {
            server.stop();
        }
    }

    /** The device-log table's lines, once the lines handed to it so far are stored. */
    private static String storedLines() throws Exception {
        // The empty task is queued behind the writes handed to DeviceLogs.executor so far, and
        // get() waits for it to run.
        DeviceLogs.executor.submit(() -> { }).get();
        StringBuilder lines = new StringBuilder();
        for (Object[] log : DeviceLogs.store.getOldestDeviceLogs()) {
            // Column 1 of each row is the text that is searched, and each row gets its own line.
            lines.append(log[1]).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void remoteLogsOlderThanADayAreEnded() {
        prefs.edit().putBoolean("preference_remote_logs_enabled", true)
                .putLong("preference_remote_logs_start_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // The job is scheduled first, so the null check below shows that the run removed it.
        RemoteLogsJobService.scheduleRemoteLogsJob(app);

        RemoteLogsJobService job = Robolectric.buildService(RemoteLogsJobService.class).create().get();
        // false means no background work is left, so the job must already count as finished.
        assertEquals(false, job.onStartJob(null));

        assertTrue(shadowOf(job).getIsJobFinished());
        assertNull(jobs.getPendingJob(3001));
        // The default of true makes a missing key fail this check; only a stored false passes.
        assertEquals(false, prefs.getBoolean("preference_remote_logs_enabled", true));
    }
}
