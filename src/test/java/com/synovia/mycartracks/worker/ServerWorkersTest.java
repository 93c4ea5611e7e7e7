/*
 * Runs three server-facing workers directly against a StandInProcess server that is started and
 * stopped around every test. Each run goes through a helper that builds a one-time request with
 * the given input Data and waits through TestWork until it ends. Each test pairs a successful
 * request with one that lacks a required input and must finish FAILED. The assertions read the
 * worker's output Data, the posted notification or the stored preferences.
 */
package com.synovia.mycartracks.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StandInProcess;

/**
 * The workers that ask the server one thing, with the input their screens give them: the plan
 * upgrade link (plan upgrade screen and push), the account removal (remove-account screen) and the
 * user details (account and connectivity changes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerWorkersTest {
    private StandInProcess server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server and a new WorkManager for every test, so no run or server state carries
        // over between tests.
        server = StandInProcess.start();
        context = RuntimeEnvironment.getApplication();
        TestWork.start(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void planUpgradeLinkComesFromTheServerAndItsPushShowsTheOffer() throws Exception {
        // createPlanUpgradeRequest builds the input Data; the link returned in linkUrl carries the
        // given email as its ue parameter.
        WorkInfo details = run(PlanUpgradeWorker.class, PlanUpgradeWorker.createPlanUpgradeRequest("driver@example.org"));
        assertEquals(WorkInfo.State.SUCCEEDED, details.getState());
        assertEquals("https://www.vehiclelog.example/pricing?ue=driver@example.org",
                details.getOutputData().getString("linkUrl"));

        // With the show action, the same worker posts the upgrade offer instead of returning a
        // link.
        WorkInfo shown = run(PlanUpgradeWorker.class, new Data.Builder()
                .putString("action", "com.synovia.mycartracks.SHOW_PLAN_UPGRADE_NOTIFICATION_ACTION")
                .putString("userEmail", "driver@example.org").build());
        assertEquals(WorkInfo.State.SUCCEEDED, shown.getState());
        // Read back by the fixed notification id the worker posts under.
        Notification offer = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(50001);
        assertEquals(context.getString(R.string.get_more_when_upgrade), shadowOf(offer).getContentTitle().toString());
        assertEquals(context.getString(R.string.upgrade_now), offer.actions[0].title.toString());

        // A null email gives a FAILED run with no output, so callers must check the state before
        // reading linkUrl.
        WorkInfo noUser = run(PlanUpgradeWorker.class, PlanUpgradeWorker.createPlanUpgradeRequest(null));
        assertEquals(WorkInfo.State.FAILED, noUser.getState());
        assertNull(noUser.getOutputData().getString("linkUrl"));
    }

    @Test
    public void accountRemovalNeedsTheUserAndDeviceAndTheServersOk() throws Exception {
        WorkInfo removed = run(RemoveAccountWorker.class, new Data.Builder()
                .putString("userEmail", "driver@example.org").putString("deviceId", "42").build());
        assertEquals(WorkInfo.State.SUCCEEDED, removed.getState());

        // Same email but no deviceId: both inputs are required for the removal to run.
        WorkInfo noDevice = run(RemoveAccountWorker.class, new Data.Builder()
                .putString("userEmail", "driver@example.org").build());
        assertEquals(WorkInfo.State.FAILED, noDevice.getState());
    }

    @Test
    public void userDetailsGoUpAndTheServersAnswerIsKept() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        Data request = new Data.Builder().putString("action", "com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION").build();
        // No user email is stored yet, so the worker fails before anything is saved under
        // preference_user_details.
        assertEquals(WorkInfo.State.FAILED, run(UserDetailsWorker.class, request).getState());
        assertFalse(prefs.contains("preference_user_details"));

        AppUtils.setUserEmail(prefs, "driver@example.org");
        assertEquals(WorkInfo.State.SUCCEEDED, run(UserDetailsWorker.class, request).getState());
        assertTrue(prefs.contains("preference_user_details"));
        UserDetails details = AppUtils.getUserDetails(prefs);
        assertTrue(details.isAddCarAllowed());
        assertFalse(details.isActivePackage());
        // Parsed from the server's answer: adding a car is allowed, there is no active package,
        // and the package id is -1.
        assertEquals(-1L, details.getActivePackageId());
    }

    /**
     * Builds a one-time request of the given worker class with the input, and returns its WorkInfo
     * once it has finished.
     */
    private WorkInfo run(Class<? extends androidx.work.ListenableWorker> worker, Data input) throws Exception {
        return TestWork.run(context, new OneTimeWorkRequest.Builder(worker).setInputData(input).build());
    }
}
