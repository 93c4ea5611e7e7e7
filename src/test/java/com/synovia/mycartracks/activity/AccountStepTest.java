package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkInfo;

import app.database.DatabaseProvider;
import app.sync.ServerSync;

import com.google.firebase.messaging.StoredToken;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.fragment.EmailPassFragment;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.UserSessionManager;
import com.synovia.mycartracks.worker.AppSettingsWorker;
import com.synovia.mycartracks.worker.SyncWorker2;
import com.synovia.mycartracks.worker.TestWork;
import com.synovia.mycartracks.worker.UserDetailsWorker;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import start.StartHost;
import stubs.server.StandInProcess;

/**
 * The first start's account step with an e-mail and password: the server takes the new account and
 * the step asks it for the user's details (the free plan here); an e-mail the server does not know
 * is refused with its message, and so is a Google sign-in that comes back without an account. The
 * device-code step takes a fleet's account id that the server knows and refuses one it does not.
 * With the details, the messaging token sent and the app settings come, the step goes on to the
 * main screen, which then stays; without the server's details it says so and offers its choices
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStepTest {
    private StandInProcess server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; one test stops it early to make requests fail.
        server = StandInProcess.start();
        context = RuntimeEnvironment.getApplication();
        StartHost.createProviders(context);
        TestWork.start(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewEmailAccountIsTakenAndItsDetailsComeFromTheServer() throws Exception {
        // setup runs create, start and resume. The controller is kept so the step can be paused
        // and resumed later.
        ActivityController<DefaultAccountActivity> step = Robolectric.buildActivity(DefaultAccountActivity.class).setup();
        EmailPassActivity form = openForm(step.get());
        submit(form, "Jana", "jana@example.org", "secret");
        // The form finishes once the server has taken the account, so waiting for that also covers
        // saving the e-mail.
        settle(form::isFinishing);
        assertEquals("jana@example.org", AppUtils.getUserEmail(prefs));

        // The step checks the account again on resume. After that the test expects a successful
        // UserDetailsWorker run.
        step.pause().resume();
        // Any listed run may be the successful one, so anyMatch is used rather than the first
        // entry.
        assertTrue(TestWork.awaitRuns(context, UserDetailsWorker.class, 1).stream()
                .anyMatch(run -> run.getState() == WorkInfo.State.SUCCEEDED));
        UserDetails details = AppUtils.getUserDetails(prefs);
        // The free plan has neither an active nor a potentially active package.
        assertFalse(details.isActivePackage() || details.isPotentiallyActivePackage());
        assertEquals(View.VISIBLE, step.get().loadingProgress.getVisibility());
        // The step goes on to the main screen once the app settings have come too: the chain asks
        // for the messaging token first, which this host has none of here (no Play services).
    }

    @Test
    public void aNewAccountKeepsItsDefaultCarWhenTheServerHasNone() throws Exception {
        ActivityController<DefaultAccountActivity> step = Robolectric.buildActivity(DefaultAccountActivity.class).setup();
        EmailPassActivity form = openForm(step.get());
        submit(form, "Jana", "jana@example.org", "secret");
        settle(form::isFinishing);
        // SyncWorker2 runs after the sign-up. The server has no cars for the new account, so only
        // the local car remains.
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, SyncWorker2.class, 1).get(0).getState());
        java.util.List<Car> cars = DatabaseProvider.getProviderUtils(context).getAllCars();
        assertEquals(1, cars.size());
        assertEquals(9999L, cars.get(0).id);
    }

    @Test
    public void theAccountStepGoesOnToTheMainScreenOnceTheAppSettingsHaveCome() throws Exception {
        // Puts a token into Firebase Messaging's store, so getToken answers on this host without
        // Play services.
        StoredToken.save(context, "token-of-this-device");
        // Drops the session singleton so it is built again from this test's state, not one left by
        // an earlier test.
        UserSessionManager.instance = null;
        AppUtils.setUserEmail(prefs, "jana@example.org");
        ActivityController<DefaultAccountActivity> step = Robolectric.buildActivity(DefaultAccountActivity.class).setup();
        // Once AppSettingsWorker succeeds, the token is expected under the registration key and a
        // positive device id from the server.
        assertEquals(WorkInfo.State.SUCCEEDED, TestWork.awaitRuns(context, AppSettingsWorker.class, 1).get(0).getState());
        assertEquals("token-of-this-device", prefs.getString("preference_gcm_registration_id", null));
        // With a default of -1, a missing id fails the check.
        assertTrue(prefs.getLong("preference_user_device_id", -1L) > 0);

        String done = context.getString(R.string.account_details_set);
        settle(() -> ShadowToast.showedToast(done));
        assertTrue(ShadowToast.showedToast(done));
        // Advances the main looper's clock by 3 s so a delayed start of the main screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        Intent main = shadowOf(step.get()).getNextStartedActivity();
        assertEquals(MainActivity3.class.getName(), main.getComponent().getClassName());
        assertTrue(step.get().isFinishing());
        // Builds the main screen from the intent the step sent, then checks it does not finish
        // itself straight away.
        MainActivity3 home = Robolectric.buildActivity(MainActivity3.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
    }

    @Test
    public void withoutTheServersDetailsTheStepSaysSoAndOffersItsChoicesAgain() throws Exception {
        // Stopping the server first makes the details request fail.
        server.stop();
        AppUtils.setUserEmail(prefs, "jana@example.org");
        DefaultAccountActivity step = Robolectric.buildActivity(DefaultAccountActivity.class).setup().get();
        assertEquals(WorkInfo.State.FAILED, TestWork.awaitRuns(context, UserDetailsWorker.class, 1).get(0).getState());
        String failed = context.getString(R.string.unable_get_account_details);
        settle(() -> ShadowToast.showedToast(failed));
        assertTrue(ShadowToast.showedToast(failed));
        assertEquals(View.GONE, step.loadingProgress.getVisibility());
        assertTrue(step.useEmailPassButton.isEnabled());
        assertEquals(1, AppUtils.getRequiredSteps(prefs));
    }

    @Test
    public void signingInWithAnEmailTheServerDoesNotKnowIsRefused() throws Exception {
        ActivityController<DefaultAccountActivity> step = Robolectric.buildActivity(DefaultAccountActivity.class).setup();
        EmailPassActivity form = openForm(step.get());
        // Switches the form to sign-in before filling it; the name is left empty.
        form.findViewById(R.id.f_email_pass_sing_in).performClick();
        submit(form, "", "nobody@example.org", "secret");
        String refused = context.getString(R.string.email_not_exists);
        settle(() -> ShadowToast.showedToast(refused));

        assertTrue(ShadowToast.showedToast(refused));
        assertFalse(form.isFinishing());
        // Either no stored e-mail or an empty one counts as none saved.
        assertTrue(AppUtils.getUserEmail(prefs) == null || AppUtils.getUserEmail(prefs).isEmpty());
    }

    @Test
    public void aFleetsAccountIdIsCheckedWithTheServerAndBecomesTheAccount() throws Exception {
        // Creates a fleet account on the server: a local car is inserted, then sent through
        // ServerSync under that account id with syncType 3. The first element of the result must
        // be true.
        Car car = new Car();
        car.brand = "Fleet van";
        car.lastUpdate = -1L;
        // insertCar returns the new row's URI, and parseId takes the trailing id from it.
        car.id = ContentUris.parseId(DatabaseProvider.getProviderUtils(context).insertCar(car));
        ServerSync fleetOwner = new ServerSync("FLEET12345", car, null, null, context, 1);
        fleetOwner.syncType = 3;
        assertTrue(fleetOwner.sync(AppUtils.buildCarJson(car.lastUpdate, car), null, null).getFirst());

        DefaultAccountActivity step = Robolectric.buildActivity(DefaultAccountActivity.class).setup().get();
        step.useDeviceCodeButton.performClick();
        // The device-code choice starts AccountIdSettingsActivity, which is then built from that
        // intent.
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(AccountIdSettingsActivity.class.getName(), next.getComponent().getClassName());
        AccountIdSettingsActivity form = Robolectric.buildActivity(AccountIdSettingsActivity.class, next).setup().get();

        // An id the server does not know is refused with a toast, and the form stays open.
        form.valueInput.setText("NOFLEET999");
        form.findViewById(R.id.a_account_id_save).performClick();
        String unknown = context.getString(R.string.error_account_id_not_exists);
        settle(() -> ShadowToast.showedToast(unknown));
        assertTrue(ShadowToast.showedToast(unknown));
        assertFalse(form.isFinishing());

        form.valueInput.setText("FLEET12345");
        form.findViewById(R.id.a_account_id_save).performClick();
        settle(form::isFinishing);
        assertTrue(form.isFinishing());
        // The accepted account id is stored as the user's e-mail.
        assertEquals("FLEET12345", AppUtils.getUserEmail(prefs));
        assertTrue(AppUtils.hasAccountId(prefs));
    }

    @Test
    public void aGoogleSignInWithoutAnAccountIsRefused() {
        DefaultAccountActivity step = Robolectric.buildActivity(DefaultAccountActivity.class).setup().get();
        step.chooseAccountButton.performClick();
        // The sign-in is started for a result. The test answers it with RESULT_CANCELED and an
        // empty intent, standing for a sign-in without an account.
        ShadowActivity.IntentForResult signIn = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(1001, signIn.requestCode);
        shadowOf(step).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(context.getString(R.string.authentication_failed)));
        assertTrue(AppUtils.getUserEmail(prefs) == null || AppUtils.getUserEmail(prefs).isEmpty());
    }

    /**
     * Clicks the e-mail/password choice, checks the target of the started intent, and builds the
     * form from it.
     */
    private static EmailPassActivity openForm(DefaultAccountActivity step) {
        step.useEmailPassButton.performClick();
        Intent next = shadowOf(step).getNextStartedActivity();
        assertEquals(EmailPassActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EmailPassActivity.class, next).setup().get();
    }

    private static void submit(EmailPassActivity form, String name, String email, String password) {
        // The input fields belong to a fragment inside the form, looked up by its container id.
        EmailPassFragment fields = (EmailPassFragment) form.getSupportFragmentManager().findFragmentById(R.id.a_email_pass_fragment);
        fields.nameInput.setText(name);
        fields.emailInput.setText(email);
        fields.passwordInput.setText(password);
        form.findViewById(R.id.f_email_pass_continue).performClick();
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 s, draining the main looper each round. On timeout it
     * returns without failing, so the caller's next assert reports it.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
