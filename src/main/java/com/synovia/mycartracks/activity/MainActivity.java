/*
 * Runs the app's main screen: choosing a car and trip category, starting and stopping track
 * recording, a navigation drawer, and the checks made at launch. Recording itself is not done
 * here. Start and stop requests go out as broadcasts, to TrackingReceiver for manual mode or to
 * AutoTrackingReceiver for the move, charger and bluetooth modes. The screen then redraws itself
 * from the shared preferences that hold the current track id and mode. onCreate builds the views
 * and the fixed-order drawer list and handles onboarding, the rate dialog and deep links; onResume
 * rechecks permissions and Play services and refreshes the panels. Preference changes, sync events
 * and activity results all feed back into the same update methods.
 */
package com.synovia.mycartracks.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.h0_2;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.u0_2;

import bus.EventDispatcher;
import bus.OnEvent;

import app.callbacks.DialogButtonListener2;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.apps.mytracks.content.Track;
import com.google.android.gms.internal.contextmanager.q1_2;
import com.google.android.material.navigation.o_2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.cars.CarsActivity2;
import com.synovia.mycartracks.activity.jobs.JobsActivity2;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.activity.tracks.TracksActivity2;
import com.synovia.mycartracks.component.CarSelectView;
import com.synovia.mycartracks.component.RationaleCancelListener;
import com.synovia.mycartracks.component.TrackCategoryView;
import com.synovia.mycartracks.fragment.MainMessagesFragment;
import com.synovia.mycartracks.fragment.TrackingChecklistMessageFragment;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.receiver.ConnectivityReceiver;
import com.synovia.mycartracks.receiver.LocationProviderReceiver;
import com.synovia.mycartracks.receiver.TrackingReceiver;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.BoxedTypefaceSpan;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.IntentRequest;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.support.UserSessionManager;

import compat.PermissionCompat;

import provider.JobContract;

import crash.CrashReporter;

import app.permission.dialog.DialogClickHandler;

import events.SyncEvent2;
import events.TrackingChecklistDismissEvent;
import events.TrackingChecklistShownEvent;

import app.lambdas.StringFormatter;

import graphics.SliderDrawable;

import app.notifications.TaggedHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lock.PartialLockConfig;

import logformat.LogFormatter;

import logging.AppLog;
import logging.Logger;

import mainscreen.CardFragmentState;
import mainscreen.DialogDismissListener;
import mainscreen.DialogPositiveListener;
import app.ui.listeners.DrawerToggle;
import app.ui.listeners.ItemClickHandler;
import app.ui.listeners.MainActivityCallback;
import app.ui.listeners.MainActivityUpdater;
import app.ui.listeners.PermissionResultCallback2;
import app.ui.listeners.RecordingModeClickListener;

import org.greenrobot.eventbus.ThreadMode;

import playservices.PlayServicesAvailability;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import result.ResultLauncher;

/**
 * Acts as the click listener for the start and stop buttons and as the shared-preference listener;
 * that listener is registered in onResume and removed in onDestroy.
 */
@Deprecated
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int initialZero = 0;

    public CarSelectView carSelectView;
    public TrackCategoryView trackCategoryView;
    public Button startRecordButton;
    public Button stopRecordButton;
    /**
     * Hidden while a track is recording or auto tracking is on, and shown again when idle; see
     * updateRecordingButtons, fireStartRecording2 and stopRecording.
     */
    public FloatingActionMenu recordingSettingsMenu;
    public FloatingActionButton onMoveButton;
    public FloatingActionButton onBluetoothButton;
    public FloatingActionButton onChargerButton;
    public FloatingActionButton manualButton;
    public MainMessagesFragment messagesFragment;

    public DrawerLayout drawerLayout;
    public View drawerHeaderView;
    public ListView drawerListView;
    public View drawerView;
    public androidx.appcompat.app.f_2 drawerAdapter;
    /**
     * Positional list of drawer entries built in onCreate. updateDrawerLayout2 rewrites the
     * entries at indexes 0, 1, 2, 9 and 12 by position, so inserting or reordering entries shifts
     * which item gets the unsynced badges, the jobs visibility, the settings intent or the upgrade
     * visibility.
     */
    public ArrayList drawerItems;
    public View recordingSettingsBackView;
    public int selectedDrawerPosition = -1;

    public Toolbar toolbar;
    public DrawerToggle drawerToggle;
    public TextView recordActionLabel;

    public SharedPreferences preferences;
    public MyTracksProviderUtilsImpl trackDatabase;
    /**
     * Id of the track being recorded, copied from the recording-track preference; -1 is the
     * default when no value is stored, and only values above 0 are treated as an active recording.
     */
    public long recordingTrackId = -1L;
    public FirebaseManager firebaseManager;

    /**
     * Registered in onCreate for the server cars-sync success broadcast and unregistered in
     * onDestroy without a null check, so it must stay a final field created with the activity.
     */
    public final h0_2 carsSyncReceiver = new h0_2(this, 7);
    public final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public final LocationProviderReceiver locationProviderReceiver = new LocationProviderReceiver();
    /**
     * Whether the launch intent has already been acted on. It is saved in onSaveInstanceState,
     * read back in onCreate and cleared by onNewIntent, so a recreated activity does not treat the
     * same intent as new.
     */
    public boolean intentConsumed;
    /**
     * Kept so that onResume can see an already showing required-permissions dialog and not open a
     * second one on top of it.
     */
    public AlertDialog permissionsDialog;

    /**
     * The three permission launchers are registered while the activity is being constructed, as
     * AndroidX requires launchers to be registered before the activity is started; each one is
     * paired with a PermissionResultCallback2 carrying its own tag, 0, 1 or 2.
     */
    public final ResultLauncher activityRecognitionLauncher =
            registerForActivityResult(new u0_2(1), new PermissionResultCallback2(this, 0));
    public final ResultLauncher backgroundLocationLauncher =
            registerForActivityResult(new u0_2(1), new PermissionResultCallback2(this, 1));
    public final ResultLauncher locationPermissionLauncher =
            registerForActivityResult(new u0_2(1), new PermissionResultCallback2(this, 2));

    /**
     * Asks for foreground location first, then background location, then activity recognition.
     */
    public static void requestRequiredPermissions(MainActivity activity) {
        // Each call launches at most one request, chosen by what is already granted.
        AppLog.logger.info("requestPermissions()", new Object[0]);

        try {
            // Location is requested only when neither fine nor coarse location returns 0 from the
            // check; holding either one is enough to move on to the later steps.
            if (PermissionCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0
                    && PermissionCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                activity.locationPermissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"});
            } else if (PermissionCompat.checkSelfPermission(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
                activity.activityRecognitionLauncher.launch(new String[]{"android.permission.ACTIVITY_RECOGNITION"});
            } else {
                activity.backgroundLocationLauncher.launch(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
            }
        } catch (Exception e) {
            // A failure while checking is only logged; no request is launched in that case.
            AppLog.logger.error(e, "Failed to check required permissions!", new Object[0]);
        }
    }

    /**
     * Disables the stop button and shows the mode menu before sending the stop broadcast; the
     * buttons are set properly again when updateRecordingButtons runs, for example after the
     * recording-track preference changes.
     */
    public final void stopRecording() {
        stopRecordButton.setEnabled(false);
        recordingSettingsMenu.setEnabled(false);
        recordingSettingsMenu.setVisibility(0);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        AppLog.logger.info(StringFormatter.concat("autoRecordingAction: ", autoRecordingAction), new Object[0]);
        Intent intent;
        // Manual mode stops the tracking receiver and asks it to show notifications, while the
        // three automatic modes send the auto-tracking stop broadcast instead. Any other stored
        // action sends nothing and leaves the stop button disabled.
        if (autoRecordingAction != null && autoRecordingAction.equals("manual")) {
            intent = new Intent(this, TrackingReceiver.class);
            intent.setAction("com.synovia.mycartracks.STOP_TRACKING_BROADCAST");
            intent.putExtra("com.synovia.mycartracks.SHOW_NOTIFICATIONS_EXTRA", true);
            sendBroadcast(intent);
        } else if (autoRecordingAction.equals("move") || autoRecordingAction.equals("charger")
                || autoRecordingAction.equals("bluetooth")) {
            autoRecordingAction.equals("move");
            intent = new Intent(this, AutoTrackingReceiver.class);
            intent.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
            sendBroadcast(intent);
        }
    }

    /**
     * Explains why location and physical-activity access are needed; the OK button goes to a
     * DialogPositiveListener with tag 3.
     */
    public final void showRationaleDialog2() {
        AppLog.logger.info("showRationaleDialog()", new Object[0]);
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_and_physical_permissions_rationale))
                .setIcon(null)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogPositiveListener(this, 3))
                .create();
        // Back can cancel the dialog, which runs the RationaleCancelListener, but a touch outside
        // it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new RationaleCancelListener(this, 1));
        // A dialog shown for an activity that is already finishing has no live window to attach
        // to, so it is skipped.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Fills the car spinner from the database in name order and selects the stored car, or else
     * the first car, which is then written back as the selection.
     */
    public final void updateCarSpinner() {
        long selectedCarId = AppUtils.getSelectedCarId(preferences);
        // An empty or null list means there is no car to pick, which leads to the branch at the
        // end that leaves this screen.
        ArrayList carList = new MyTracksProviderUtilsImpl(getContentResolver(), 22).getCarsOrderedByName();
        if (carList != null && carList.size() != 0) {
            ArrayAdapter carAdapter = carSelectView.getCarSpinnerAdapter();
            AdapterView carSpinner = carSelectView.getCarSpinner();
            carAdapter.clear();

            // Cleared only when the stored id matches one of the listed cars.
            boolean selectFirstCar = true;
            for (Object item : carList) {
                Car car = (Car) item;
                carAdapter.add(car);
                if (car.id == selectedCarId) {
                    selectFirstCar = false;
                }
            }

            // Example: stored id 7 with cars 3 and 5 in the list matches neither car, so car 3 is
            // saved and selected. A stored id of -1 falls to the same branch.
            if (selectedCarId != -1L && !selectFirstCar) {
                AppLog.logger.info(StringFormatter.formatLong("selectedCarId: ", selectedCarId), new Object[0]);
                // The adapter position is found from the car object returned by trackDatabase for
                // the stored id, not from the list just added.
                carSpinner.setSelection(carAdapter.getPosition(trackDatabase.getCarById(selectedCarId)));
            } else {
                AppUtils.setSelectedCarId(((Car) carList.get(0)).id, preferences);
                carSpinner.setSelection(carAdapter.getPosition((Car) carList.get(0)));
            }
        } else {
            // With no cars the screen cannot record, so NoCarsActivity is opened and this activity
            // is finished.
            Intent intent = new Intent(this, NoCarsActivity.class);
            intent.setFlags(67108864);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Refreshes the drawer: unsynced-item badges, jobs visibility, the settings route, the account
     * header and the plan-upgrade entry.
     */
    public final void updateDrawerLayout2() {
        AppLog.logger.info("updateDrawerLayout()", new Object[0]);
        // The drawer items are built in onCreate, so the list-item part is skipped if this runs
        // before they exist.
        if (drawerItems != null) {
            ContentResolver contentResolver = getContentResolver();
            MyTracksProviderUtilsImpl myTracksProviderUtils = new MyTracksProviderUtilsImpl(contentResolver, 22);
            int notSyncTracksCount = myTracksProviderUtils.getUnsyncedTrackCount();
            int notSyncCarsCount = myTracksProviderUtils.getUnsyncedCarCount();
            String[] projection = new String[]{"_id"};
            // Unsynced jobs are counted directly through the content resolver by asking only for
            // ids of rows with sync = 0.
            Cursor cursor = contentResolver.query(JobContract.CONTENT_URI, projection, "sync = 0", null, null);

            int notSyncJobsCount;
            if (cursor != null) {
                try {
                    // getCount can fail at run time; the cursor is still closed in the finally
                    // block, and -1 marks the count as unknown.
                    notSyncJobsCount = cursor.getCount();
                } catch (RuntimeException e) {
                    AppLog.logger.warn(e, "Caught an unexpected exception.", new Object[0]);
                    notSyncJobsCount = -1;
                } finally {
                    cursor.close();
                }
            } else {
                // A null cursor also gives -1, which the badge code below treats like no count.
                notSyncJobsCount = -1;
            }

            Logger logger = AppLog.logger;
            logger.info(StringFormatter.formatInt(notSyncTracksCount, "notSyncTracksCount: "), new Object[0]);
            logger.info("notSyncCarsCount: " + notSyncCarsCount);
            logger.info("notSyncJobsCount: " + notSyncJobsCount);

            ((IntentRequest) drawerItems.get(0)).subtitle = notSyncTracksCount != -1 && notSyncTracksCount != 0
                    ? String.valueOf(notSyncTracksCount) : null;
            ((IntentRequest) drawerItems.get(1)).subtitle = notSyncCarsCount != -1 && notSyncCarsCount != 0
                    ? String.valueOf(notSyncCarsCount) : null;
            ((IntentRequest) drawerItems.get(2)).subtitle = notSyncJobsCount != -1 && notSyncJobsCount != 0
                    ? String.valueOf(notSyncJobsCount) : null;

            // The jobs entry follows the jobs preference each time the drawer is refreshed.
            if (!AppUtils.isJobsEnabled(preferences)) {
                ((IntentRequest) drawerItems.get(2)).visible = false;
            } else {
                ((IntentRequest) drawerItems.get(2)).visible = true;
            }

            // settings are opened through the passcode screen when a lock is set
            Intent passcodeIntent;
            // With a lock set, the settings entry opens the passcode screen with request code
            // 1003; onActivityResult opens SettingsActivity once that code returns successfully.
            if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isLockEnabled()) {
                passcodeIntent = new Intent(this, PasscodeUnlockAndManageActivity.class);
                passcodeIntent.putExtra("startForResultRequestCode", 1003);
            } else {
                passcodeIntent = new Intent(this, SettingsActivity.class);
            }

            ((IntentRequest) drawerItems.get(9)).intent = passcodeIntent;
            drawerListView.invalidate();
            drawerAdapter.notifyDataSetChanged();
        }

        // The header label depends on whether the account is in account-id mode.
        TextView accountTitleText = (TextView) drawerHeaderView.findViewById(R.id.li_drawer_layout_account_title);
        if (AppUtils.isAccountIdMode(preferences)) {
            accountTitleText.setText(R.string.account_id);
        } else {
            accountTitleText.setText(R.string.account);
        }

        TextView accountTextView = (TextView) drawerHeaderView.findViewById(R.id.li_drawer_layout_account);
        String accountName = AppUtils.getAccountName(preferences);
        if (!TextUtils.isEmpty(accountName)) {
            accountTextView.setText(accountName);
        } else {
            accountTextView.setText(R.string.no_account_selected);
        }

        // The plan-upgrade entry (index 12) is shown only when user details exist, neither an
        // active nor a potentially active package is found, and the stored total distance has
        // reached 100000.
        UserDetails userDetails = AppUtils.getUserDetails(preferences);
        float totalDistance = trackDatabase.getTotalDistance();
        if (userDetails != null && !userDetails.isActivePackage() && !userDetails.isPotentiallyActivePackage()
                && totalDistance >= 100000.0F) {
            ((IntentRequest) drawerItems.get(12)).visible = true;
        } else {
            ((IntentRequest) drawerItems.get(12)).visible = false;
        }
    }

    /**
     * Sets the start/stop buttons, the mode menu and the mode label from the stored recording
     * state, and reports the tracking mode as a user property.
     */
    public final void updateRecordingButtons() {
        // Re-read here so the field matches the preference even when this is called outside the
        // preference listener.
        recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        boolean activityRecognitionBatterySaveEnabled = AppUtils.isActivityRecognitionBatterySaveEnabled(preferences);
        String logText = "recordingTrackId: " + recordingTrackId;
        Logger logger = AppLog.logger;
        logger.info(LogFormatter.appendField(logger,
                LogFormatter.appendField(logger,
                        LogFormatter.appendField(logger, logText, new Object[0], "autoTrackingEnabled: ", autoTrackingEnabled),
                        new Object[0], "autoRecordingAction: ", autoRecordingAction),
                new Object[0], "activityRecognitionBatterySaveEnabled: ", activityRecognitionBatterySaveEnabled));
        // Battery-save move mode is reported separately. Example: action "move" with battery save
        // on gives "move2"; "charger" is reported as "charger" whatever the battery-save setting.
        String trackingMode = activityRecognitionBatterySaveEnabled && autoRecordingAction.equals("move")
                ? "move2" : autoRecordingAction;

        FirebaseManager.getInstance(this).setUserProperty("tracking_mode", trackingMode);
        // Auto tracking enabled and an active track id above 0 give the same recording layout:
        // stop visible and enabled, start gone, and the mode menu disabled and invisible.
        if (autoTrackingEnabled) {
            startRecordButton.setEnabled(false);
            stopRecordButton.setEnabled(true);
            startRecordButton.setVisibility(8);
            stopRecordButton.setVisibility(0);
            recordingSettingsMenu.setEnabled(false);
            recordingSettingsMenu.setVisibility(4);
        } else if (recordingTrackId > 0L) {
            startRecordButton.setEnabled(false);
            stopRecordButton.setEnabled(true);
            startRecordButton.setVisibility(8);
            stopRecordButton.setVisibility(0);
            recordingSettingsMenu.setEnabled(false);
            recordingSettingsMenu.setVisibility(4);
        } else {
            startRecordButton.setEnabled(true);
            stopRecordButton.setEnabled(false);
            startRecordButton.setVisibility(0);
            stopRecordButton.setVisibility(8);
            recordingSettingsMenu.setEnabled(true);
            recordingSettingsMenu.setVisibility(0);
        }

        logger.info(StringFormatter.concat("---------> autoRecordingAction: ", autoRecordingAction));
        // The button texts and the grey mode label depend on the action; the upper-casing is done
        // in code rather than by the buttons, whose transformation method is cleared in onCreate.
        if (autoRecordingAction.equals("manual")) {
            startRecordButton.setText(Html.fromHtml("<span>" + getString(R.string.mycartracks_start_recording).toUpperCase() + "</span>"));
            stopRecordButton.setText(Html.fromHtml("" + getString(R.string.mycartracks_stop_recording).toUpperCase()));
            recordActionLabel.setText(Html.fromHtml("<font color='#676767'>" + getString(R.string.manual_recording_uppercase).toUpperCase() + " </font>"));
        } else {
            startRecordButton.setText(Html.fromHtml("<span>" + getString(R.string.mycartracks_start_auto_recording).toUpperCase() + "</span>"));
            stopRecordButton.setText(Html.fromHtml("<span>" + getString(R.string.mycartracks_stop_auto_recording).toUpperCase() + "</span>"));
            if (autoRecordingAction.equals("move")) {
                // The asterisk in superscript marks battery-save move mode, matching the " *"
                // added to the move button label in onResume.
                if (activityRecognitionBatterySaveEnabled) {
                    recordActionLabel.setText(Html.fromHtml("<font color='#676767'>" + getString(R.string.on_move).toUpperCase() + "<sup><small>&nbsp;*</small></sup> " + getString(R.string.auto_recording_uppercase) + "</font> "));
                } else {
                    recordActionLabel.setText(Html.fromHtml("<font color='#676767'>" + getString(R.string.on_move).toUpperCase() + " " + getString(R.string.auto_recording_uppercase) + "</font> "));
                }
            } else if (autoRecordingAction.equals("charger")) {
                recordActionLabel.setText(Html.fromHtml("<font color='#676767'>" + getString(R.string.on_charger).toUpperCase() + " " + getString(R.string.auto_recording_uppercase) + "</font> "));
            } else if (autoRecordingAction.equals("bluetooth")) {
                recordActionLabel.setText(Html.fromHtml("<font color='#676767'>" + getString(R.string.on_bluetooth).toUpperCase() + " " + getString(R.string.auto_recording_uppercase) + "</font> "));
            }
        }
    }

    /**
     * Delivered on the main thread and only while the activity is registered, between onStart and
     * onStop; a null event is logged and ignored.
     */
    @OnEvent(threadMode = ThreadMode.MAIN)
    public void handleSyncEvent(SyncEvent2 event) {
        if (event == null) {
            AppLog.logger.info("Sync event is empty.", new Object[0]);
            return;
        }
        // A finished sync changes the unsynced counts, so the drawer badges are recomputed.
        updateDrawerLayout2();
    }

    /**
     * Puts the mode menu back in place once the tracking checklist message is dismissed.
     */
    @OnEvent(threadMode = ThreadMode.MAIN)
    public void handleTrackingChecklistDismissEvent(TrackingChecklistDismissEvent event) {
        View menu = this.recordingSettingsMenu;
        if (menu != null) {
            menu.setTranslationY(0.0F);
        }
    }

    /**
     * Lifts the mode menu by 100 pixels while the tracking checklist message is shown; the null
     * check covers events that arrive before onCreate has found the menu.
     */
    @OnEvent(threadMode = ThreadMode.MAIN)
    public void handleTrackingChecklistShownEvent(TrackingChecklistShownEvent event) {
        View menu = this.recordingSettingsMenu;
        if (menu != null) {
            menu.setTranslationY(-100.0F);
        }
    }

    /**
     * Continues actions that waited for the passcode screen: 1001 start, 1002 stop, 1003 settings
     * and 1004 online tracking settings.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logger.info(q1_2.j("onActivityResult(), requestCode: ", requestCode, ",  resultCode:", resultCode),
                new Object[0]);
        // Each action runs only when the result code is -1 (RESULT_OK); a cancelled unlock leaves
        // everything as it was.
        if (requestCode == 1001 && resultCode == -1) {
            fireStartRecording2();
            return;
        }
        if (requestCode == 1002 && resultCode == -1) {
            stopRecording();
            return;
        }
        if (requestCode == 1003 && resultCode == -1) {
            startActivity(new Intent(this, SettingsActivity.class));
            return;
        }
        if (requestCode == 1004 && resultCode == -1) {
            startActivity(new Intent(this, OnlineTrackingSettingsActivity.class));
        }
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is closed.
     */
    @Override
    public final void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Start and stop are gated by the passcode lock. When a lock is set, the passcode screen is
     * opened for a result and the real action runs later in onActivityResult.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.a_main_start_record) {
                AppLog.logger.info("startRecodring()", new Object[0]);
                if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isLockEnabled()) {
                    startActivityForResult(new Intent(this, PasscodeUnlockAndManageActivity.class), 1001);
                    return;
                }
                fireStartRecording2();
            } else if (viewId == R.id.a_main_stop_record) {
                Logger logger = AppLog.logger;
                logger.info(LogFormatter.startLog(logger, "stopRecodring()", new Object[0], "recordingTrackId: ")
                        .append(recordingTrackId).toString());
                if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isLockEnabled()) {
                    startActivityForResult(new Intent(this, PasscodeUnlockAndManageActivity.class), 1002);
                    return;
                }
                stopRecording();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window and layout are
        // created.
        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        AppLog.logger.info("onCreate()", new Object[0]);
        setTitle(R.string.app_name);
        setContentView(R.layout.a_main);
        firebaseManager = FirebaseManager.getInstance(this);
        preferences = getSharedPreferences("com.synovia.mycartracks", 0);
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.a_main_toolbar);
        toolbar = mainToolbar;
        if (mainToolbar != null) {
            setSupportActionBar(mainToolbar);
            // The toolbar title is the lower-cased app name with a BoxedTypefaceSpan applied over
            // its whole length.
            getSupportActionBar().m(true);
            getSupportActionBar().t();
            getSupportActionBar().p();
            String appName = getString(R.string.app_name).toLowerCase();
            SpannableString ss1 = new SpannableString(appName);
            ss1.setSpan(new BoxedTypefaceSpan(this), 0, ss1.length(), 33);
            getSupportActionBar().w(ss1);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        // The drawer layout is inflated on its own, without a parent, and is placed around the
        // activity content further down.
        drawerLayout = (DrawerLayout) inflater.inflate(R.layout.li_drawer_layout, null);
        drawerToggle = new DrawerToggle(this, drawerLayout, toolbar);
        drawerLayout.addDrawerListener(drawerToggle);

        // bring the toggle indicator in line with the current drawer state
        DrawerLayout toggleDrawerLayout = drawerToggle.drawerLayout;
        // Sets the toggle icon to fully open (1) or closed (0) to match the drawer when the screen
        // is created.
        if (toggleDrawerLayout.isDrawerOpen(8388611)) {
            drawerToggle.setPosition(1.0F);
        } else {
            drawerToggle.setPosition(0.0F);
        }
        SliderDrawable slider = drawerToggle.slider;
        // The accessibility description chosen is the one for the action that is currently
        // possible: close when the drawer is open, open when it is closed.
        int contentDescriptionRes = toggleDrawerLayout.isDrawerOpen(8388611)
                ? drawerToggle.closeDrawerContentDescRes : drawerToggle.openDrawerContentDescRes;
        androidx.appcompat.app.d_2 delegate = drawerToggle.delegate;
        // The warned flag keeps this warning to once per toggle.
        if (!drawerToggle.warnedForDisplayHomeAsUp && !delegate.e()) {
            Log.w("ActionBarDrawerToggle",
                    "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            drawerToggle.warnedForDisplayHomeAsUp = true;
        }
        delegate.n(slider, contentDescriptionRes);

        // move the activity content into the drawer container
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // The content view is detached from the decor before being re-added, because a view can
        // have only one parent. Once the drawer layout is the decor's child, the drawer covers the
        // whole window, toolbar included.
        View content = decorView.getChildAt(0);
        decorView.removeView(content);
        ((FrameLayout) drawerLayout.findViewById(R.id.li_drawer_layout_container)).addView(content);
        decorView.addView(drawerLayout);
        drawerView = drawerLayout.findViewById(R.id.li_drawer_layout);
        drawerListView = (ListView) drawerLayout.findViewById(R.id.li_drawer_layout_list);

        try {
            // Called by reflection and without a fixed type, so list views without this method
            // still work; any failure is swallowed and the default scrolling stays.
            drawerListView.getClass().getMethod("setEnableExcessScroll", boolean.class)
                    .invoke(drawerListView, Boolean.FALSE);
        } catch (Exception e) {
            // the list view may not offer this method
        }

        Logger logger = AppLog.logger;
        logger.info(LogFormatter.startLog(logger, "drawerLayoutMenu: " + drawerLayout, new Object[0],
                "drawerLayoutMenuList: ").append(drawerListView).toString());
        // Index order matters: 0 tracks, 1 cars, 2 jobs, 5 head-up display, 7 divider, 9 settings
        // and 12 plan upgrade are the positions that updateDrawerLayout2 and the divider styling
        // rely on.
        drawerItems = new ArrayList<>();
        drawerItems.add(0, new IntentRequest(getString(R.string.ic_tracks), getString(R.string.tracks), new Intent(this, TracksActivity2.class)));
        drawerItems.add(1, new IntentRequest(getString(R.string.ic_cars), getString(R.string.cars), new Intent(this, CarsActivity2.class)));
        drawerItems.add(2, new IntentRequest(getString(R.string.ic_jobs), getString(R.string.jobs), new Intent(this, JobsActivity2.class)));
        drawerItems.add(3, new IntentRequest(getString(R.string.ic_summary), getString(R.string.summary), new Intent(this, SummaryActivity.class)));
        drawerItems.add(4, new IntentRequest(getString(R.string.ic_share_location), getString(R.string.sharings), new Intent(this, ShareLocationActivity.class)));
        // The head-up entry opens the stats screen with the HUD shown and finish-on-back set. It
        // is filled in field by field because it uses a drawable icon where the other entries use
        // an icon string.
        Intent hudIntent = new Intent(this, StatsActivity3.class);
        hudIntent.putExtra("hudVisible", true);
        hudIntent.putExtra("finishOnBack", true);
        hudIntent.setFlags(536870912);
        String hudTitle = getString(R.string.head_up_display);
        IntentRequest hudItem = new IntentRequest();
        hudItem.visible = true;
        hudItem.divider = false;
        hudItem.iconResId = R.drawable.ic_hud_black;
        hudItem.title = hudTitle;
        hudItem.subtitle = null;
        hudItem.intent = hudIntent;
        drawerItems.add(5, hudItem);
        drawerItems.add(6, new IntentRequest(getString(R.string.ic_bluetooth), getString(R.string.bluetooth_module), new Intent(this, BTModuleActivity.class)));
        // A divider entry carries no icon, title or intent.
        IntentRequest dividerItem = new IntentRequest(null, null, null);
        dividerItem.divider = true;
        drawerItems.add(7, dividerItem);
        drawerItems.add(8, new IntentRequest(null, getString(R.string.tracking_checklist), new Intent(this, TrackingChecklistActivity.class)));
        drawerItems.add(9, new IntentRequest(null, getString(R.string.settings), new Intent(this, SettingsActivity.class)));
        drawerItems.add(10, new IntentRequest(null, getString(R.string.feedback), new Intent(this, MainActivity3.class)));
        drawerItems.add(11, new IntentRequest(null, getString(R.string.help), new Intent("android.intent.action.VIEW", Uri.parse("https://help.carlog.example/"))));
        drawerItems.add(12, new IntentRequest(null, getString(R.string.plan_upgrade), new Intent(this, PlanUpgradeActivity.class)));

        drawerHeaderView = ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.li_drawer_layout_header, null);
        // The header is added before the adapter is set. ListView item positions then count the
        // header as position 0, so the first drawer item is at position 1.
        drawerListView.addHeaderView(drawerHeaderView);
        drawerAdapter = new androidx.appcompat.app.f_2(this, drawerItems);
        drawerListView.setAdapter(drawerAdapter);
        drawerListView.setOnItemClickListener(new ItemClickHandler(4, this));
        drawerLayout.setDrawerListener(new o_2(this, 1));

        // Remote configuration is fetched when the screen is created, with MainActivityCallback
        // receiving the result.
        firebaseManager.fetchRemoteConfig(new MainActivityCallback(this));
        logger.info("--------------> sharedPreferences: " + preferences);
        // This database helper is used later by onResume, the preference listener, the options
        // menu and the startup checks.
        trackDatabase = new MyTracksProviderUtilsImpl(getContentResolver(), 22);
        messagesFragment = (MainMessagesFragment) getSupportFragmentManager().B(R.id.a_main_messages_fragment);
        TrackingChecklistMessageFragment trackingChecklistMessagesFragment = (TrackingChecklistMessageFragment)
                getSupportFragmentManager().B(R.id.a_main_tracking_checklist_messages_fragment);
        trackCategoryView = (TrackCategoryView) findViewById(R.id.a_main_track_category);
        // Category changes go to a TaggedHolder with tag 22, and car changes to a
        // MyTracksProviderUtilsImpl with tag 25.
        trackCategoryView.setOnCategoryChangeListener(new TaggedHolder(this, 22));
        startRecordButton = (Button) findViewById(R.id.a_main_start_record);
        startRecordButton.setOnClickListener(this);
        // Clearing the transformation method keeps button texts exactly as built in
        // updateRecordingButtons.
        startRecordButton.setTransformationMethod(null);
        stopRecordButton = (Button) findViewById(R.id.a_main_stop_record);
        stopRecordButton.setOnClickListener(this);
        stopRecordButton.setTransformationMethod(null);
        recordActionLabel = (TextView) findViewById(R.id.a_main_record_action_label);
        carSelectView = (CarSelectView) findViewById(R.id.a_main_car_select);
        carSelectView.setOnCarChangeListener(new MyTracksProviderUtilsImpl(this, 25));
        recordingSettingsMenu = (FloatingActionMenu) findViewById(R.id.a_main_recording_settings);

        // The drawable is mutated before tinting so that the grey filter changes only this icon
        // and not other users of the same drawable state.
        Drawable d = recordingSettingsMenu.getMenuIconView().getDrawable().mutate();
        d.setColorFilter(getColor(R.color.gray3), PorterDuff.Mode.SRC_ATOP);
        recordingSettingsMenu.getMenuIconView().setImageDrawable(d);
        onMoveButton = (FloatingActionButton) findViewById(R.id.a_main_on_move);
        onBluetoothButton = (FloatingActionButton) findViewById(R.id.a_main_on_bluetooth);
        onChargerButton = (FloatingActionButton) findViewById(R.id.a_main_on_charger);
        manualButton = (FloatingActionButton) findViewById(R.id.a_main_manual);
        recordingSettingsBackView = findViewById(R.id.a_main_recording_settings_back);
        // The backdrop behind the mode menu starts hidden. Its click listener and the four mode
        // buttons share RecordingModeClickListener, with tags 0 to 4.
        recordingSettingsBackView.setVisibility(8);
        recordingSettingsBackView.setOnClickListener(new RecordingModeClickListener(this, 0));
        recordingSettingsMenu.setOnMenuToggleListener(new MainActivityCallback(this));
        onMoveButton.setOnClickListener(new RecordingModeClickListener(this, 1));
        onBluetoothButton.setOnClickListener(new RecordingModeClickListener(this, 2));
        onChargerButton.setOnClickListener(new RecordingModeClickListener(this, 3));
        manualButton.setOnClickListener(new RecordingModeClickListener(this, 4));

        // These receivers stay registered until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synovia.mycartracks.SERVER_CARS_SYNC_SUCCESS_BROADCAST");
        registerReceiver(carsSyncReceiver, filter);
        registerReceiver(locationProviderReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        connectivityReceiver.register(this);

        // Rate dialog, checked only once at least 20000 of distance is recorded and no track is
        // being recorded.
        boolean showRateDialog = preferences.getBoolean("preference_show_rate_dialog", false);
        logger.info(LogFormatter.formatBoolean("showRateDialog: ", showRateDialog));
        int showRateDialogCount = preferences.getInt("preference_show_rate_dialog_count", 0);
        logger.info(StringFormatter.formatInt(showRateDialogCount, "showRateDialogCount: "));
        long currentRecordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        float totalDistance = trackDatabase.getTotalDistance();
        logger.info("----> showRateDialog: " + showRateDialog + ", showRateDialogCount: " + showRateDialogCount
                + ", totalDistance: " + totalDistance);
        if (totalDistance >= 20000.0F && currentRecordingTrackId == -1L) {
            // Example: flag off and count 0, 5 or 10 shows the dialog; count 3 is only bumped to
            // 4, so a later launch at 5 shows it again. With the flag on, the count keeps growing
            // and the dialog is not shown.
            if (showRateDialog || showRateDialogCount != 0 && showRateDialogCount != 5 && showRateDialogCount != 10) {
                ++showRateDialogCount;
                AppUtils.setShowRateDialogCount(showRateDialogCount, preferences);
            } else {
                Dialog dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.rate_dialog_text))
                        .setIcon(null)
                        .setPositiveButton(R.string.rate, new DialogPositiveListener(this, 0))
                        .setNegativeButton(R.string.not_now, new DialogButtonListener2(11))
                        .create();
                // The dismiss listener receives the count as it stood when the dialog was shown.
                dialog.setOnDismissListener(new DialogDismissListener(this, showRateDialogCount, 0));
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }

        // Read again here for the launch-intent decision below.
        recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        logger.info(LogFormatter.appendField(logger,
                LogFormatter.appendField(logger, "recordingTrackId: " + recordingTrackId, new Object[0],
                        "autoTrackingEnabled: ", autoTrackingEnabled),
                new Object[0], "autoRecordingAction: ", autoRecordingAction));
        // Restores whether this launch intent was already handled before the activity was
        // recreated.
        if (savedInstanceState != null) {
            intentConsumed = savedInstanceState.getBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT");
        }

        // 0x100000: the activity was launched from history
        Intent launchIntent = getIntent();
        // Grouped as (launched from history) or (already consumed). In either case the recording
        // state is re-synced: start when auto tracking is on, otherwise send stop.
        if (launchIntent != null && (launchIntent.getFlags() & 0x100000) != 0 || intentConsumed) {
            if (autoTrackingEnabled) {
                fireStartRecording2();
            } else {
                stopRecording();
            }
        } else {
            // A fresh launch is marked consumed at once, so that later recreation takes the
            // re-sync branch above.
            intentConsumed = true;
            if (getIntent().hasExtra("enableRecording")) {
                boolean enableRecording = getIntent().getBooleanExtra("enableRecording", false);
                logger.info(LogFormatter.formatBoolean("enableRecording: ", enableRecording));
                if (enableRecording) {
                    // The extra is removed before starting, so that reading the same intent again
                    // does not start a second recording.
                    getIntent().removeExtra("enableRecording");
                    fireStartRecording2();
                }
            }
        }

        String accountId = null;
        Boolean saveAccountId = null;

        try {
            Uri data = getIntent().getData();
            // Without intent data, a stored referrer deep link is used once; writing "set"
            // afterwards stops it from being used on later launches.
            if (data == null) {
                String deepLinkUrlFromReferrer = PreferenceStore.getDeepLinkUrl(preferences);
                logger.info("deepLinkUrlFromReferrer: " + deepLinkUrlFromReferrer);
                if (!TextUtils.isEmpty(deepLinkUrlFromReferrer) && !deepLinkUrlFromReferrer.equals("set")) {
                    logger.notice("Using deep link from referrer.");
                    data = Uri.parse(deepLinkUrlFromReferrer);
                    PreferenceStore.setDeepLinkUrl(preferences, "set");
                }
            }

            if (data != null) {
                String host = data.getHost();
                String path = data.getPath();
                String query = data.getQuery();
                String fragment = data.getFragment();
                logger.info("host: " + host);
                logger.info("path: " + path);
                logger.info("query: " + query);
                logger.info("fragment: " + fragment);
                if (data.getQuery() != null) {
                    // Example: query "id=abc&s=t" gives accountId "abc" and saveAccountId true;
                    // any other value of "s" gives false, and no query leaves both null.
                    HashMap queryMap = AppUtils.parseQuery(data.getQuery());
                    accountId = (String) queryMap.get("id");
                    String saveAccountIdStr = (String) queryMap.get("s");
                    saveAccountId = saveAccountIdStr != null && saveAccountIdStr.equals("t");
                    logger.info("accountId: " + accountId);
                    logger.info("saveAccountId: " + saveAccountId);
                }

                String currentAccountId = AppUtils.getAccountName(preferences);
                // The same account id only shows a toast. A different id, or an id when no account
                // is stored, moves onboarding to step 1 so that the account screen below can take
                // it.
                if (!TextUtils.isEmpty(currentAccountId) && !TextUtils.isEmpty(accountId)
                        && currentAccountId.equals(accountId)) {
                    AppUtils.showToast(this, getString(R.string.account_id_already_set));
                } else if (!TextUtils.isEmpty(currentAccountId) && !TextUtils.isEmpty(accountId)
                        && !currentAccountId.equals(accountId)) {
                    AppUtils.setOnboardingStep(1, preferences);
                } else if (!TextUtils.isEmpty(accountId)) {
                    AppUtils.setOnboardingStep(1, preferences);
                }
            }
        } catch (Exception e) {
            // Any failure parsing the deep link is logged and reported to the crash reporter, and
            // onboarding goes on without the link values.
            AppLog.logger.error(e, "Unable to parse deep link.", new Object[0]);
            CrashReporter.getInstance().recordException(e);
        }

        // Accepting the EULA stores step -1; the onboarding routing below runs only when it has
        // not been accepted.
        if (getApplicationContext().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false)) {
            AppUtils.setOnboardingStep(-1, preferences);
        } else {
            int onboardingStep = AppUtils.getOnboardingStep(preferences);
            // Step -1 only resumes move-mode auto tracking. Step 0 shows the tour and step 1 the
            // default-account screen; both finish this activity. Other steps do nothing.
            if (onboardingStep == -1) {
                boolean autoTracking = AppUtils.isAutoTrackingEnabled(preferences);
                String recordingAction = AppUtils.getAutoRecordingAction(preferences);
                if (autoTracking && recordingAction.equals("move")) {
                    fireStartRecording2();
                }
            } else if (onboardingStep == 0) {
                startActivity(new Intent(this, TourActivity2.class));
                finish();
            } else if (onboardingStep == 1) {
                Intent accountIntent = new Intent(this, DefaultAccountActivity.class);
                accountIntent.setFlags(67108864);
                accountIntent.addFlags(268435456);
                // The deep-link account id and save flag are passed on only when they were found.
                if (!TextUtils.isEmpty(accountId)) {
                    accountIntent.putExtra("accountId", accountId);
                }
                if (saveAccountId != null) {
                    accountIntent.putExtra("saveAccountId", saveAccountId);
                }
                startActivity(accountIntent);
                finish();
            }
        }

        // Runs even when finish() was called above, since finish() does not end onCreate early.
        PermissionHelper.runStartupChecks(this, preferences, trackDatabase);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        AppLog.logger.info("MainActivity.onDestroy", new Object[0]);
        // Matches the registrations made in onCreate and the preference listener added in
        // onResume.
        unregisterReceiver(carsSyncReceiver);
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        LocationProviderReceiver locationReceiver = locationProviderReceiver;
        if (locationReceiver != null) {
            locationReceiver.unregister(this);
        }
        ConnectivityReceiver connectionReceiver = connectivityReceiver;
        if (connectionReceiver != null) {
            connectionReceiver.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // 82: menu key toggles the drawer
        if (keyCode == 82) {
            // The key event is consumed, so the superclass never sees the menu key.
            if (drawerLayout.isDrawerOpen(drawerView)) {
                drawerLayout.closeDrawer(drawerView);
            } else {
                drawerLayout.openDrawer(drawerView);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the new one, and marks it
        // unconsumed; the flag is saved with the instance state and read in onCreate.
        setIntent(intent);
        intentConsumed = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button toggles the drawer instead of navigating up.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawer(drawerView);
                    break;
                }
                drawerLayout.openDrawer(drawerView);
                break;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.menu_cars:
                startActivity(new Intent(this, CarsActivity2.class));
                break;
            case R.id.menu_jobs:
                startActivity(new Intent(this, JobsActivity.class));
                break;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_stats: {
                Intent intent = new Intent(this, StatsActivity3.class);
                // The newest track id is saved as the last stats track only when one exists (above
                // 0), then the stats screen is opened.
                long trackId = trackDatabase.getLatestTrackId();
                if (trackId > 0L) {
                    AppUtils.setLastStatsTrackId(trackId, preferences);
                }
                startActivity(intent);
                break;
            }
            case R.id.menu_tour: {
                Intent intent = new Intent(this, TourActivity.class);
                intent.putExtra("show_home_menu_item", true);
                startActivity(intent);
                break;
            }
            case R.id.menu_tracks:
                startActivity(new Intent(this, TracksActivity2.class));
                break;
            default:
                break;
        }
        // Every case still passes the item on to the superclass, so this returns that result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        AppLog.logger.info("onPause()", new Object[0]);
    }

    /**
     * The jobs item is shown or hidden from the jobs preference each time the menu is prepared.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        Logger logger = AppLog.logger;
        logger.info("-----> onPrepareOptionsMenu()", new Object[0]);
        MenuItem menuItem = menu.findItem(R.id.menu_jobs);
        if (menuItem != null) {
            boolean jobsEnabled = AppUtils.isJobsEnabled(preferences);
            logger.info(LogFormatter.formatBoolean("jobsEnabled: ", jobsEnabled));
            menuItem.setVisible(jobsEnabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger logger = AppLog.logger;
        logger.info(" onResume()", new Object[0]);
        // The preference listener is added on each resume and removed only in onDestroy.
        if (preferences != null) {
            logger.info("--------------> sharedPreferences registerOnSharedPreferenceChangeListener ");
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        FirebaseManager.getInstance(this).logScreenView("activity_main", "MainActivity");
        logger.info("checkPermissions()");
        long backgroundLocationCheckTime = PreferenceStore.getBackgroundLocationCheckTime(preferences);
        boolean backgroundLocationApproved = PreferenceStore.isBackgroundLocationApproved(preferences);
        long currentTimeMillis = System.currentTimeMillis();
        // The permission check is skipped while background location was approved less than
        // 86400000 ms (24 hours) ago. Example: approved 2 hours ago skips; approved 25 hours ago
        // checks again.
        if (backgroundLocationApproved && currentTimeMillis - backgroundLocationCheckTime < 86400000L) {
            logger.debug("XXX1");
        } else {
            String[] requiredPermissions = PermissionHelper.getRequiredPermissions(preferences);
            if (requiredPermissions != null) {
                // The first permission that does not return 0 opens one non-cancelable dialog and
                // stops the loop; if the dialog is already showing, only a warning is logged.
                for (String permission : requiredPermissions) {
                    if (PermissionCompat.checkSelfPermission(this, permission) != 0) {
                        if (permissionsDialog != null && permissionsDialog.isShowing()) {
                            AppLog.logger.warn("Required permissions dialog already shown!", new Object[0]);
                            break;
                        }
                        AppLog.logger.debug("XXX2", new Object[0]);
                        permissionsDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.required_permissions)
                                .setMessage(Html.fromHtml(getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                        ? R.string.required_permissions_description
                                        : R.string.required_permissions_description2)))
                                .setIcon(null)
                                .setPositiveButton(R.string.ok, new DialogPositiveListener(this, 1))
                                .create();
                        permissionsDialog.setCancelable(false);
                        permissionsDialog.setCanceledOnTouchOutside(false);
                        if (!isFinishing()) {
                            permissionsDialog.show();
                        }
                        break;
                    }
                }
            }
        }

        AtomicBoolean playServicesInitialized = PlayServicesAvailability.initialized;
        int playServicesStatus = PlayServicesAvailability.isGooglePlayServicesAvailable(12451000, this);
        logger.info(StringFormatter.formatInt(playServicesStatus, "GooglePlayServicesUtil.isGooglePlayServicesAvailable(): "),
                new Object[0]);
        // A non-zero status either shows the Play services error dialog, when the user can resolve
        // it, or sends the user to PermissionsActivity and finishes this screen.
        if (playServicesStatus != 0) {
            if (PlayServicesAvailability.isUserResolvableError(playServicesStatus)) {
                PlayServicesAvailability.getErrorDialog(playServicesStatus, this).show();
            } else {
                logger.notice("Google Play not available, device is not supported.");
                Intent intent = new Intent(this, PermissionsActivity.class);
                intent.setFlags(67108864);
                startActivity(intent);
                finish();
            }
        } else if (!TextUtils.isEmpty(AppUtils.getAccountName(preferences))) {
            logger.info("checkPlayServicesAndPreregisterGCM(): true");
            String registrationId = UserSessionManager.getInstance(this).getSavedRegistrationId(this);
            logger.info(StringFormatter.concat("registrationId: ", TextUtils.isEmpty(registrationId) ? "<empty>" : "<set>"));
            if (TextUtils.isEmpty(registrationId)) {
                UserSessionManager.getInstance(this).enqueueGCMRegistration();
            }
        }

        logger.info("updateDialog!");
        trackCategoryView.setSelectedCategoryId(AppUtils.getSelectedCategoryId(preferences));
        trackCategoryView.updateTrackCategoryComponent();
        // May leave this screen for NoCarsActivity when no car exists.
        updateCarSpinner();
        messagesFragment.updatePanels();
        updateRecordingButtons();
        updateDrawerLayout2();
        // Keeps the move button label in step with the battery-save asterisk shown in the mode
        // label.
        if (AppUtils.isActivityRecognitionBatterySaveEnabled(preferences)) {
            onMoveButton.setLabelText(getString(R.string.on_move) + " *");
        } else {
            onMoveButton.setLabelText(getString(R.string.on_move));
        }

        // 128: keep the screen on
        if (AppUtils.isKeepScreenOnEnabled(preferences)) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }

        recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        logger.info("recordingTrackId: " + recordingTrackId);
        // While a track id is stored, the tracking receiver is asked to check whether tracking is
        // still running.
        if (recordingTrackId > 0L) {
            Intent intent = new Intent(this, TrackingReceiver.class);
            intent.setAction("com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST");
            sendBroadcast(intent);
        }

        AppUtils.applyStartupSettings(this, preferences);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag makes a recreated activity re-sync the recording state instead of acting
        // on the launch intent's extras again.
        outState.putBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT", intentConsumed);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        AppLog.logger.info(StringFormatter.concat("MainActivity.onSharedPreferences changed ", key), new Object[0]);
        // Updates are posted with runOnUiThread through MainActivityUpdater, with tags 0 to 4 for
        // the recording track, auto-recording action, auto-tracking flag, selected car and jobs
        // keys.
        if (key != null) {
            if (key.equals(getString(R.string.recording_track_key))) {
                // The field is updated here, before the UI update is posted.
                recordingTrackId = sharedPreferences.getLong(getString(R.string.recording_track_key), -1L);
                runOnUiThread(new MainActivityUpdater(this, 0));
            } else if (key.equals("preference_auto_recording_action")) {
                runOnUiThread(new MainActivityUpdater(this, 1));
            } else if (key.equals("preference_auto_tracking_enabled")) {
                runOnUiThread(new MainActivityUpdater(this, 2));
            } else if (key.equals("preference_selected_car_id")) {
                runOnUiThread(new MainActivityUpdater(this, 3));
            } else if (key.equals("preference_selected_category_id") || key.equals("preference_selected_car_id")) {
                recordingTrackId = sharedPreferences.getLong(getString(R.string.recording_track_key), -1L);
                if (recordingTrackId > 0L) {
                    int categoryId = AppUtils.getSelectedCategoryId(sharedPreferences);
                    long selectedCarId = sharedPreferences.getLong("preference_selected_car_id", -1L);
                    Track track = trackDatabase.getTrackById(recordingTrackId);
                    // Example: the recording track has car 4 and category 1, and the user picks
                    // category 2. The track gets category 2, its car is resolved from the selected
                    // id, and the track is saved.
                    if (track != null && (track.carId != selectedCarId || track.trackCategory != categoryId)) {
                        if (categoryId == 1) {
                            getString(R.string.trackdetails_category_personal);
                        } else {
                            getString(R.string.trackdetails_category_business);
                        }

                        track.trackCategory = categoryId;
                        Car car = trackDatabase.getCarById(selectedCarId);
                        // If the selected car no longer exists, the first car from the database is
                        // used and also written back as the selection.
                        if (car != null) {
                            track.carId = car.id;
                        } else {
                            Car firstCar = (Car) trackDatabase.getAllCars().get(0);
                            AppUtils.setSelectedCarId(firstCar.id, sharedPreferences);
                            track.carId = firstCar.id;
                        }

                        trackDatabase.updateTrack(track);
                    }
                }

                // The category view is refreshed directly here rather than through runOnUiThread.
                trackCategoryView.setSelectedCategoryId(AppUtils.getSelectedCategoryId(preferences));
                trackCategoryView.updateTrackCategoryComponent();
            } else if (key.equals("preference_jobs_enabled")) {
                runOnUiThread(new MainActivityUpdater(this, 4));
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppLog.logger.info("onStart()", new Object[0]);
        // Event subscriptions are active only while the screen is started; onStop removes them.
        EventDispatcher.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventDispatcher.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Asks the user to exclude the app from battery optimisation.
     */
    public final void checkPowerSaving() {
        AppLog.logger.info("checkPowerSaving()", new Object[0]);
        long powerSavingCheckTime = PreferenceStore.getPowerSavingCheckTime(preferences);
        boolean powerSavingApproved = PreferenceStore.isPowerSavingApproved(preferences);
        long currentTime = System.currentTimeMillis();
        PowerManager powerManager = (PowerManager) getSystemService("power");
        String packageName = getPackageName();
        boolean isIgnoringBatteryOptimizations = false;

        // If the power manager check fails, the app is treated as not exempt, so the prompt can
        // still appear.
        try {
            isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
        } catch (Exception e) {
        }

        // ask at most once a day
        if (!isIgnoringBatteryOptimizations && !powerSavingApproved && currentTime - powerSavingCheckTime >= 86400000L) {
            // The check time is stored before the dialog is shown, so that leaving or dismissing
            // the dialog does not prompt again within 24 hours.
            PreferenceStore.setPowerSavingCheckTime(currentTime, preferences);
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.power_saving_title)
                    .setMessage(getString(R.string.power_saving_text))
                    .setIcon(null)
                    .setNeutralButton(R.string.learn_more, null)
                    .setPositiveButton(R.string.ok, new DialogClickHandler(this, powerManager, packageName, 4))
                    .create();
            // The dialog can only be closed with its buttons. The learn-more button has no
            // listener and just closes it, and OK goes to a DialogClickHandler with the power
            // manager and package name.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new CardFragmentState(0, this));
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Counterpart of stopRecording. It disables start and makes the mode menu invisible, then
     * sends the start broadcast for the stored mode; the buttons are set fully once the recording
     * state changes in preferences.
     */
    public final void fireStartRecording2() {
        AppLog.logger.info("fireStartRecording()", new Object[0]);
        startRecordButton.setEnabled(false);
        recordingSettingsMenu.setEnabled(false);
        recordingSettingsMenu.setVisibility(4);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        // Manual mode starts the tracking receiver with notifications shown, while the automatic
        // modes send the auto-tracking start broadcast. Any other stored action sends nothing.
        if (autoRecordingAction != null && autoRecordingAction.equals("manual")) {
            Intent startTrackingBroadcast = new Intent(this, TrackingReceiver.class);
            startTrackingBroadcast.setAction("com.synovia.mycartracks.START_TRACKING_BROADCAST");
            startTrackingBroadcast.putExtra("com.synovia.mycartracks.SHOW_NOTIFICATIONS_EXTRA", true);
            sendBroadcast(startTrackingBroadcast);
        } else if (autoRecordingAction.equals("move") || autoRecordingAction.equals("charger")
                || autoRecordingAction.equals("bluetooth")) {
            autoRecordingAction.equals("move");
            Intent startAutoTrackingBroadcast = new Intent(this, AutoTrackingReceiver.class);
            startAutoTrackingBroadcast.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
            sendBroadcast(startAutoTrackingBroadcast);
        }
    }
}
