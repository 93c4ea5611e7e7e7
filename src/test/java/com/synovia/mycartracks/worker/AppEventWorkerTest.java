/*
 * Checks that an app-state sync leads to one AppEventWorker run that succeeds against the
 * StandInProcess server: the test builds a fresh WorkManager and a user with a synced car,
 * triggers the sync, and waits for the worker's runs by tag.
 */
package com.synovia.mycartracks.worker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;

import app.database.DatabaseProvider;

import com.synovia.mycartracks.support.PermissionHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInProcess;

/**
 * The app-state sync that MainActivity3 runs (PermissionHelper.syncAppState) enqueues an
 * AppEventWorker through WorkManager, and the worker delivers the checklist event to the stand-in
 * server at the placeholder host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppEventWorkerTest {

    @Test
    public void checklistEventOfTheAppStateSyncReachesTheServer() throws Exception {
        StandInProcess server = StandInProcess.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // A new WorkManager for this test, so the tag query below sees only this test's run.
            TestWork.start(context);
            SharedPreferences prefs = TestWork.userWithSyncedCar(context);

            PermissionHelper.syncAppState(context, prefs, DatabaseProvider.getProviderUtils(context));

            List<WorkInfo> runs = TestWork.awaitRuns(context, AppEventWorker.class, 1);
            assertEquals(1, runs.size());
            assertEquals(WorkInfo.State.SUCCEEDED, runs.get(0).getState());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }
}
