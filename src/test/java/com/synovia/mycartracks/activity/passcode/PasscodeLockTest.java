/*
 * Drives the passcode lock from its settings page, the main screen and a push message under
 * Robolectric. Digits are fed into the real keypad buttons, and the outcome is read from the
 * shared PartialLockConfig. A screen that asks for the passcode is caught as a started intent and
 * built into a real activity. Its result is handed back to the caller with receiveResult so the
 * caller can go on. The tests set the passcode on the shared config directly and move its session
 * date back to simulate time away, so the lock check fires without any waiting.
 */
package com.synovia.mycartracks.activity.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.preference.CheckBoxPreference;

import app.callbacks.MainFragment;
import app.callbacks.PasscodePreferencesFragment;
import app.notifications.TaggedHolder;

import com.google.firebase.messaging.RemoteMessage;
import com.jakewharton.processphoenix.PhoenixActivity;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.SettingsActivity;
import com.synovia.mycartracks.service.CustomFirebaseMessagingService;

import java.util.Date;
import java.util.List;

import lock.PartialLockConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import start.StartHost;

/**
 * The passcode lock: set, change and turn off from its settings page; the settings hub, the account
 * screen and the recording switch ask for it first; the app locks itself when it comes back after
 * the set time, and the push that restarts the app to record opens the unlock screen first.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartHost.createProviders(context);
        // commit writes synchronously, so the value is in place before any activity below is
        // built.
        context.getSharedPreferences("com.synovia.mycartracks", 0).edit().putInt("preference_required_steps", -1).commit();
    }

    /**
     * The lock state lives in the holder's shared instance, so every screen and every test reads
     * and changes the same object; the cast fails if the holder contains anything else.
     */
    private static PartialLockConfig lock() {
        return (PartialLockConfig) TaggedHolder.getSharedInstance().value;
    }

    @Test
    public void thePasscodeIsSetChangedAndTurnedOffOnItsSettingsPage() {
        // The checkbox and the change entry both belong to the fragment added under the tag
        // passcode-fragment.
        PasscodeSettingsActivity page = Robolectric.buildActivity(PasscodeSettingsActivity.class).setup().get();
        PasscodePreferencesFragment fragment = (PasscodePreferencesFragment) page.getSupportFragmentManager().findFragmentByTag("passcode-fragment");
        CheckBoxPreference enabled = fragment.findPreference("preference_passcode_enabled");

        // Checking the box starts the manage screen with type 0, where the new passcode is typed
        // twice. A mismatch such as 1234 then 4321 shows the wrong-passcode toast, and 1234 twice
        // saves the passcode and finishes the screen.
        enabled.performClick();
        PasscodeUnlockAndManageActivity set = unlockScreen(page, 0);
        type(set, "1234");
        type(set, "4321");
        assertEquals(context.getString(R.string.passcode_wrong_passcode), ShadowToast.getTextOfLatestToast());
        type(set, "1234");
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertTrue(lock().isEnabled());
        // The checkbox shows the new state only once the page has received the manage screen's
        // result.
        returnTo(page, set);
        assertTrue(enabled.isChecked());

        // Changing uses type 2, and the current passcode must come first. Typing 5678 alone leaves
        // the screen open; 1234 followed by 5678 twice saves the new passcode.
        fragment.findPreference("preference_passcode_change").performClick();
        PasscodeUnlockAndManageActivity change = unlockScreen(page, 2);
        type(change, "5678");
        assertFalse(change.isFinishing());
        type(change, "1234");
        type(change, "5678");
        type(change, "5678");
        assertTrue(change.isFinishing());
        assertTrue(lock().checkPasscode("5678"));

        // Unchecking uses type 1 and wants the current passcode: the old 1234 leaves the lock on,
        // while 5678 turns it off.
        enabled.performClick();
        PasscodeUnlockAndManageActivity off = unlockScreen(page, 1);
        type(off, "1234");
        assertTrue(lock().isEnabled());
        type(off, "5678");
        assertTrue(off.isFinishing());
        assertFalse(lock().isEnabled());
        returnTo(page, off);
        assertFalse(enabled.isChecked());
    }

    @Test
    public void settingsAccountAndRecordingAskForThePasscodeFirst() {
        // Setting a passcode directly on the shared config is enough for the main screen's guarded
        // actions to ask for it.
        lock().setPasscode("2468");
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after idling, so the queue holds only what the clicks below start.
        shadowOf(main).clearNextStartedActivities();

        main.moreButton.performClick();
        // The popup item is clicked through the listener the shadow keeps. Settings goes through
        // request code 1003 before SettingsActivity starts.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_settings));
        unlock(main, 1003);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The account button goes through request 1004 and opens OnlineTrackingSettingsActivity
        // with show_only_account set.
        main.accountButton.performClick();
        unlock(main, 1004);
        Intent account = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineTrackingSettingsActivity.class.getName(), account.getComponent().getClassName());
        assertTrue(account.getBooleanExtra("show_only_account", false));

        // The recording button sits in the fragment tagged f0 and goes through request 1001. After
        // that, the last broadcast sent carries the start-tracking action.
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        home.manualRecordingFab.performClick();
        unlock(main, 1001);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void theAppLocksItselfWhenItComesBackAfterTheSetTime() {
        lock().setPasscode("2468");
        ActivityController<MainActivity3> main = Robolectric.buildActivity(MainActivity3.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared on the application rather than the activity, since the application is where the
        // test looks for the unlock screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Away for less than the set 15 seconds: not locked.
        main.pause().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        main.pause();
        // Moving the session date 16 seconds back puts the time away past the 15 seconds, so the
        // next resume starts PasscodeUnlockActivity.
        lock().session = new Date(System.currentTimeMillis() - 16_000);
        main.resume();
        Intent locked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasscodeUnlockActivity.class.getName(), locked.getComponent().getClassName());

        // The unlock screen stays open on a wrong code and shows the toast; the right code
        // finishes it with RESULT_OK.
        PasscodeUnlockActivity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class, locked).setup().get();
        press(unlock, "1111");
        assertFalse(unlock.isFinishing());
        assertEquals(unlock.getString(R.string.passcode_wrong_passcode), ShadowToast.getTextOfLatestToast());
        press(unlock, "2468");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }

    @Test
    public void withOnlyThePartialLockTheAppDoesNotLockWhenItComesBack() {
        lock().setPasscode("2468");
        PasscodeSettingsActivity page = Robolectric.buildActivity(PasscodeSettingsActivity.class).setup().get();
        PasscodePreferencesFragment fragment = (PasscodePreferencesFragment) page.getSupportFragmentManager().findFragmentByTag("passcode-fragment");
        // Turning on the partial-lock option through its preference means that the same 16 seconds
        // away start no unlock screen on resume.
        fragment.findPreference("preference_only_partial_lock").performClick();
        assertTrue(lock().isOnlyPartialLock());

        ActivityController<MainActivity3> main = Robolectric.buildActivity(MainActivity3.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.pause();
        lock().session = new Date(System.currentTimeMillis() - 16_000);
        main.resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void thePushThatRestartsTheAppAndRecordsAsksForThePasscodeFirst() {
        lock().setPasscode("2468");
        // The service is built but not started; calling onMessageReceived directly delivers a push
        // whose tg data is 13.
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).get();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("tg", "13").build());

        // The restart goes through PhoenixActivity. Its first restart intent is the unlock screen
        // carrying enableRecording, so recording waits until the passcode is entered.
        Intent phoenix = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoenixActivity.class.getName(), phoenix.getComponent().getClassName());
        Intent restart = (Intent) phoenix.getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(PasscodeUnlockActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("enableRecording", false));
        PasscodeUnlockActivity unlock = Robolectric.buildActivity(PasscodeUnlockActivity.class, restart).setup().get();
        press(unlock, "2468");
        assertTrue(unlock.isFinishing());
    }

    /** The passcode screen that the page started, of the given type. */
    private static PasscodeUnlockAndManageActivity unlockScreen(Activity from, int type) {
        // Reads the intent the page started for a result and checks its type extra; the default of
        // -1 makes a missing extra fail the check.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type, intent.getIntExtra("type", -1));
        return Robolectric.buildActivity(PasscodeUnlockAndManageActivity.class, intent).setup().get();
    }

    /** A wrong passcode is refused; the right one hands RESULT_OK back under the request code. */
    private void unlock(MainActivity3 main, int requestCode) {
        // Takes the main screen's next start-for-result and checks its request code before
        // building the unlock screen from its intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        PasscodeUnlockAndManageActivity screen = Robolectric.buildActivity(PasscodeUnlockAndManageActivity.class, request.intent).setup().get();
        // 1357 is wrong for the passcode 2468 that these tests set, so the screen must stay open.
        type(screen, "1357");
        assertFalse(screen.isFinishing());
        type(screen, "2468");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands RESULT_OK back to the main screen under the original intent, which lets it carry
        // on with the guarded action.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    private static void returnTo(Activity page, Activity screen) {
        // receiveResult matches the result to its request by the intent the screen was started
        // with.
        Intent intent = screen.getIntent();
        shadowOf(page).receiveResult(intent, shadowOf(screen).getResultCode(), null);
    }

    private static void type(PasscodeUnlockAndManageActivity screen, String digits) {
        // The digit buttons are looked up inside the fragment container, where the manage screen's
        // keypad is.
        View keypad = screen.findViewById(R.id.fragment_container);
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a digit character into its index in ids; any character other
            // than a digit would go out of range.
            keypad.findViewById(ids[digit - '0']).performClick();
        }
        // Idled once after the last digit, so the screen's reaction to the full code is done
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works like type, but looks the buttons up from the whole unlock screen.
     */
    private static void press(PasscodeUnlockActivity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            screen.findViewById(ids[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index i holds the id of the button for digit i.
     */
    private static final int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
}
