package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.service.CustomFirebaseMessagingService;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.PlanUpgrade2Worker;
import com.synovia.mycartracks.worker.PlanUpgradeWorker;
import com.synovia.mycartracks.worker.TestWork;
import com.synovia.mycartracks.worker.UserDetailsWorker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.StartHost;
import stubs.server.PaidUserStandIn;
import stubs.server.StandInProcess;

/**
 * Plan upgrade as the user meets it: the upgrade screen of the more-menu asks the server for the
 * upgrade link and opens it in the web view; the free users' push shows the offer, and a user whose
 * details say paid gets none; the home screen's upgrade card shows once the server's user details
 * say free, and not for a paid user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlanUpgradeTest {
    private StandInProcess server;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Set by any test that builds the main screen, so tearDown can take that screen down; it stays
     * null for tests that only open the upgrade screen.
     */
    private ActivityController<MainActivity3> started;

    @Before
    public void setUp() throws Exception {
        // One EventBus serves the whole JVM: no earlier test's card event or main screen may stay on it.
        StartHost.freshEventBus();
        // Started before the providers and WorkManager, so the first worker run already finds the
        // server.
        server = StandInProcess.start();
        context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        TestWork.start(context);
        // The same preference file the app reads its account email and user details from.
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
        if (started != null) {
            // Takes the main screen through its remaining lifecycle so it does not outlive this
            // test.
            started.pause().stop().destroy();
            app.tracklist.TracksPageTest.idle();
        }
    }

    /** A signed-in user's later start: the main screen asks the server for the user's details. */
    private MainActivity3 startSignedIn() throws Exception {
        // The stored email is what makes the start count as signed in.
        AppUtils.setUserEmail(prefs, "driver@example.org");
        prefs.edit().putInt("preference_required_steps", -1).commit();
        started = Robolectric.buildActivity(MainActivity3.class).setup();
        // The main screen enqueues one user-details run; waiting for it means the stored details
        // are the server's before the looper turns.
        TestWork.awaitRuns(context, UserDetailsWorker.class, 1);
        // Delivers the worker's result to the screen, which decides from it whether the upgrade
        // card shows.
        shadowOf(Looper.getMainLooper()).idle();
        return started.get();
    }

    @Test
    public void aFreeUsersHomeScreenShowsTheCardWhoseButtonOpensTheUpgradeLink() throws Exception {
        MainActivity3 main = startSignedIn();
        View next = main.findViewById(R.id.f_plan_upgrade_next);
        assertTrue(next.isShown());

        // Drops intents started while the screen set itself up, so the next peek sees only what
        // the click started.
        shadowOf(main).clearNextStartedActivities();
        next.performClick();
        // The click enqueues the link request; the intent appears only after that run finishes and
        // the looper delivers it.
        TestWork.awaitRuns(context, PlanUpgradeWorker.class, 1);
        settle(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("/pricing", page.getData().getPath());
        assertEquals("plan_upgrade_card", page.getData().getQueryParameter("utm_medium"));
        // Opening the link also hides the card.
        assertFalse(next.isShown());
    }

    @Test
    public void aPaidUsersHomeScreenShowsNoCard() throws Exception {
        server.stop();
        server = StandInProcess.start(PaidUserStandIn.class.getName(), "driver@example.org");
        MainActivity3 main = startSignedIn();
        // Stored after the worker has handed the purchase, the user id and the plan properties to
        // FirebaseAnalytics (an exception there would leave the details unstored).
        assertTrue(AppUtils.getUserDetails(prefs).isActivePackage());
        assertFalse(main.findViewById(R.id.f_plan_upgrade_next).isShown());
    }

    @Test
    public void detailsSyncedBeforeTheHomeScreenOpensShowTheCardUntilItIsDismissed() throws Exception {
        AppUtils.setUserEmail(prefs, "driver@example.org");
        prefs.edit().putInt("preference_required_steps", -1).commit();
        // Runs the details sync directly, with the same action string the app uses, so the details
        // are stored before any screen exists.
        TestWork.run(context, new androidx.work.OneTimeWorkRequest.Builder(UserDetailsWorker.class)
                .setInputData(new androidx.work.Data.Builder()
                        .putString("action", "com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION").build()).build());
        // The account step has synced the details and opens the home screen without a sync of its own.
        started = Robolectric.buildActivity(MainActivity3.class,
                new Intent(context, MainActivity3.class).putExtra("skipAccountSync", true)).setup();
        View next = started.get().findViewById(R.id.f_plan_upgrade_next);
        assertTrue(next.isShown());

        // Dismissing needs no server round trip: the card hides at once.
        started.get().findViewById(R.id.f_plan_upgrade_dismiss).performClick();
        assertFalse(next.isShown());
    }

    @Test
    public void theUpgradeButtonOpensTheServersLinkInTheWebView() throws Exception {
        AppUtils.setUserEmail(prefs, "driver@example.org");
        PlanUpgradeActivity screen = Robolectric.buildActivity(PlanUpgradeActivity.class).setup().get();
        screen.upgradeButton.performClick();
        // The status view shows as soon as the click happens, before the worker has run.
        assertEquals(View.VISIBLE, screen.statusView.getVisibility());
        TestWork.awaitRuns(context, PlanUpgradeWorker.class, 1);
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link travels as a string extra, so it is parsed back into a Uri to check its path
        // and query parameters.
        Uri link = Uri.parse(web.getStringExtra("extra_url"));
        assertEquals("/pricing", link.getPath());
        // The account email travels in the "ue" parameter; the medium tells the screen's link
        // apart from the card's "plan_upgrade_card".
        assertEquals("driver@example.org", link.getQueryParameter("ue"));
        assertEquals("plan_upgrade_screen", link.getQueryParameter("utm_medium"));
        // Handing off to the web view closes the upgrade screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAnAccountTheScreenSaysTheUpgradeFailedAndStaysOpen() throws Exception {
        // No email is stored here, so the worker's request has no account to upgrade.
        PlanUpgradeActivity screen = Robolectric.buildActivity(PlanUpgradeActivity.class).setup().get();
        screen.upgradeButton.performClick();
        TestWork.awaitRuns(context, PlanUpgradeWorker.class, 1);
        // The failure reaches the user only as a toast, so the wait is for the toast rather than a
        // started activity.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.plan_upgrade_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.upgradeButton.getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theFreeUsersPushShowsTheOfferOnlyToAFreeUser() throws Exception {
        pushToFreeUsers();
        // The push enqueues the offer worker; one run must finish before the notification can be
        // read.
        List<WorkInfo> runs = TestWork.awaitRuns(context, PlanUpgrade2Worker.class, 1);
        assertEquals(WorkInfo.State.SUCCEEDED, runs.get(0).getState());
        // The notification is read back by the fixed id the test expects; the title comes from the
        // push's "ti" field.
        Notification offer = notifications().getNotification(10001);
        assertEquals("Upgrade", shadowOf(offer).getContentTitle().toString());
        assertEquals(PlanUpgradeActivity.class.getName(),
                shadowOf(offer.contentIntent).getSavedIntent().getComponent().getClassName());

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        UserDetails paid = new UserDetails();
        paid.setActivePackage(true);
        // Stored details marked paid are what the worker checks before it posts an offer.
        AppUtils.saveUserDetails(paid, prefs);
        pushToFreeUsers();
        // Waits for a second run. The list still holds the first, succeeded run, hence anyMatch
        // rather than an index.
        runs = TestWork.awaitRuns(context, PlanUpgrade2Worker.class, 2);
        assertTrue(runs.stream().anyMatch(run -> run.getState() == WorkInfo.State.FAILED));
        assertNull(notifications().getNotification(10001));
    }

    /** Turns the main looper until the screen has reacted to the finished run. */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 passes of 50 ms, about 10 seconds; on timeout it returns quietly and the
        // caller's next assertion fails instead.
        for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void pushToFreeUsers() {
        // Builds the fields of a push on the free users' topic: "ti" becomes the notification
        // title and "t" its text.
        Bundle message = new Bundle();
        message.putString("from", "/topics/free_users");
        message.putString("tg", "16");
        message.putString("ti", "Upgrade");
        message.putString("t", "Keep your whole history");
        // Calls onMessageReceived directly on a Robolectric-created service, so no real messaging
        // connection is involved.
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        // Robolectric's shadow keeps the posted notifications, so tests can look one up by id.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
