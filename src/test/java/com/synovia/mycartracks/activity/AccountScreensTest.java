package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.DaysPickerFragment;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.receiver.SyncInTimeReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.worker.PlanUpgradeWorker;
import com.synovia.mycartracks.worker.RemoveAccountWorker;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.StartHost;
import stubs.server.StandInProcess;

/**
 * The settings hub's account screens: the account screen shows the plan the server's user details
 * give (free, with the upgrade link from the server; or the paid package's name) and schedules the
 * sync on the picked days; the device info screen keeps the entered phone number; the account
 * removal is sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private StandInProcess server;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown stops it again.
        server = StandInProcess.start();
        context = RuntimeEnvironment.getApplication();
        // Registers the app's providers before any screen or worker uses them.
        StartHost.createProviders(context);
        // Prepares the work machinery so enqueued workers can be run and awaited.
        TestWork.start(context);
        prefs = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        // Most tests need a signed-in e-mail. aRemovalWithoutAnAccountIsRefused clears it again.
        AppUtils.setUserEmail(prefs, "driver@example.org");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAccountScreenShowsTheServersPlanAndItsUpgradeLink() throws Exception {
        // Runs the user-details worker with the request action, so the server's details are stored
        // before the screen reads them.
        TestWork.run(context, new OneTimeWorkRequest.Builder(UserDetailsWorker.class).setInputData(new Data.Builder()
                .putString("action", "com.synovia.mycartracks.REQUEST_USER_DETAILS_ACTION").build()).build());
        OnlineTrackingSettingsActivity account = Robolectric.buildActivity(OnlineTrackingSettingsActivity.class).setup().get();
        // With no active package in the stored details, the screen shows the free-plan text and
        // the upgrade button.
        assertEquals(context.getString(R.string.using_free_package), account.infoText.getText().toString());
        assertEquals(View.VISIBLE, account.infoButton.getVisibility());

        account.infoButton.performClick();
        // The click enqueues PlanUpgradeWorker, and the link opens only after that run. The test
        // therefore waits first for one run, then for a started activity.
        TestWork.awaitRuns(context, PlanUpgradeWorker.class, 1);
        settle(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent link = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link carries the user's e-mail and a medium naming this screen as query parameters.
        assertEquals("driver@example.org", link.getData().getQueryParameter("ue"));
        assertEquals("plan_upgrade_settings", link.getData().getQueryParameter("utm_medium"));

        // Makes the stored details a paid plan directly in preferences, bypassing the server. A
        // new screen is then built to read them.
        UserDetails paid = AppUtils.getUserDetails(prefs);
        paid.setActivePackage(true);
        paid.setActivePackageName("Fleet");
        AppUtils.saveUserDetails(paid, prefs);
        OnlineTrackingSettingsActivity again = Robolectric.buildActivity(OnlineTrackingSettingsActivity.class).setup().get();
        // The package name is shown upper-cased: Fleet becomes FLEET.
        assertEquals(String.format(context.getString(R.string.using_paid_package), "FLEET"), again.infoText.getText().toString());
        assertEquals(View.GONE, again.infoButton.getVisibility());
    }

    @Test
    public void theAccountScreenSchedulesTheSyncOnThePickedDays() throws Exception {
        // 18 × 3,600,000 ms = 18 hours, stored before the screen is built so the schedule has a
        // time.
        prefs.edit().putLong("preference_schedule_in_time", 18 * 3_600_000L).commit();
        OnlineTrackingSettingsActivity account = Robolectric.buildActivity(OnlineTrackingSettingsActivity.class).setup().get();
        // Idles so the settings fragment is attached before it is looked up by container id.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) account.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        page.findPreference("preference_schedule_in_day_picker").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DaysPickerFragment picker = (DaysPickerFragment) account.getSupportFragmentManager().findFragmentByTag("DAY_PICKER_DIALOG");
        AlertDialog days = (AlertDialog) picker.getDialog();
        ListView rows = days.getListView();
        // Clicks rows 1 to 6 once each and leaves row 0 alone. The saved result has only the first
        // day true, so these clicks turn six days off, meaning all seven started on.
        for (int day = 1; day < 7; day++) {
            rows.getAdapter().getView(day, null, rows).performClick();
        }
        // The positive button commits the picked days to preferences.
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Days are stored as seven booleans joined by semicolons, the first standing for row 0.
        assertEquals("true;false;false;false;false;false;false", prefs.getString("preference_schedule_in_day", null));

        // This click schedules the alarm. The test takes the next one from the shadow alarm
        // manager and checks its target and interval.
        page.findPreference("preference_schedule_in_time_and_day").performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(SyncInTimeReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void theDeviceInfoScreenKeepsTheEnteredPhoneNumberAndCopiesIt() {
        DeviceInfoSettingsActivity device = Robolectric.buildActivity(DeviceInfoSettingsActivity.class).setup().get();
        // The phone editor is a framework AlertDialog, unlike the AppCompat dialog of the days
        // picker, hence the different cast.
        device.phoneNumberEditButton.performClick();
        android.app.AlertDialog editor = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText is found by searching the dialog's view tree rather than by id.
        EditText number = editText(editor.getWindow().getDecorView());
        number.setText("+421900123456");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+421900123456", prefs.getString("preference_device_phone_number", null));
        assertEquals("+421900123456", device.phoneNumberView.getText().toString());

        device.phoneNumberCopyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts the number in the first item of the primary clip.
        assertEquals("+421900123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theRemovalIsSentAndTheScreenCloses() throws Exception {
        // Stores a device id before the removal screen is built. aRemovalWithoutAnAccountIsRefused
        // clears all preferences, including this id and the e-mail, and expects a refusal.
        prefs.edit().putLong("preference_user_device_id", 42L).commit();
        RemoveAccountActivity removal = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
        removal.findViewById(R.id.a_remove_account_send).performClick();
        // Waits for exactly one worker run before checking how the screen reacted.
        TestWork.awaitRuns(context, RemoveAccountWorker.class, 1);
        // The screen finishes only after the worker's result reaches the main thread, so settle
        // keeps idling the looper until it does.
        settle(removal::isFinishing);
        assertEquals(context.getString(R.string.send_account_remove_success), ShadowToast.getTextOfLatestToast());
        assertTrue(removal.isFinishing());
    }

    @Test
    public void aRemovalWithoutAnAccountIsRefused() throws Exception {
        // Clearing all preferences removes the e-mail set in setUp as well.
        prefs.edit().clear().commit();
        RemoveAccountActivity removal = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
        removal.findViewById(R.id.a_remove_account_send).performClick();
        TestWork.awaitRuns(context, RemoveAccountWorker.class, 1);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.send_account_remove_error), ShadowToast.getTextOfLatestToast());
        // On a refusal the screen stays open.
        assertFalse(removal.isFinishing());
    }

    /**
     * Depth-first search that returns the first EditText in the tree, or null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 s. On timeout it returns quietly, so the caller's next
     * assert reports the failure.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
