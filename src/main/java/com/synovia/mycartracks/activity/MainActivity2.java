/*
 * Main home screen that shows the recording state, selected category and car, and a set of cards,
 * and starts or stops tracking by sending broadcasts. onCreate loads the shared preferences and
 * the content-provider data store, wires the views, registers a preference listener and two
 * broadcast receivers, and handles the rate prompt, the launch intent, deep links and first-start
 * routing. onResume redraws every panel through updateMainView3, then checks permissions, Play
 * services, keep-screen-on and any running track. Which receiver handles start and stop depends on
 * the auto-recording action preference. onDestroy undoes the registrations made in onCreate.
 */
package com.synovia.mycartracks.activity;

import app.activityresult.PickCarLauncher;
import alerts.AlertDialogBuilder;
import crash.CrashReporter;
import app.callbacks.DialogButtonListener2;
import app.permission.dialog.DialogClickHandler;
import app.notifications.TaggedHolder;
import app.ui.listeners.DialogActionListener;
import listeners.DialogDismissListener;
import app.ui.listeners.DialogShowListener;
import app.ui.listeners.MainMenuClickListener;
import app.ui.listeners.PermissionResultCallback;
import app.ui.listeners.ToolbarOffsetListener;
import logformat.LogFormatter;
import logging.AppLog;
import passcode.PartialLockConfig;
import permissions.SelfPermissions;
import playservices.PlayServicesAvailability;
import app.tracking.PreferenceChangeListener;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import app.lambdas.StringFormatter;
import views.PlaceholderEntry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.h0_2;
import androidx.appcompat.app.i_2;
import androidx.appcompat.app.n_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.u0_2;

import com.google.android.gms.internal.contextmanager.q1_2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.cars.CarsActivity2;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;
import com.synovia.mycartracks.activity.share.ShareLocationActivity;
import com.synovia.mycartracks.activity.tracks.TracksActivity2;
import com.synovia.mycartracks.component.CustomRecordingSwitch;
import com.synovia.mycartracks.component.RationaleCancelListener;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.receiver.AutoTrackingReceiver;
import com.synovia.mycartracks.receiver.TrackingChecklistReceiver;
import com.synovia.mycartracks.receiver.TrackingReceiver;
import com.synovia.mycartracks.support.CarActionListener;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.MainBottomNavigationView;
import com.synovia.mycartracks.support.MileageRatePrefs;
import com.synovia.mycartracks.support.PermissionHelper;
import com.synovia.mycartracks.support.BoxedTypefaceSpan;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.UserSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

@Deprecated
public class MainActivity2 extends AppCompatActivity implements CarActionListener {
    public Toolbar toolbar;
    public SharedPreferences preferences;
    public MyTracksProviderUtilsImpl dataStore;
    public TrackingChecklistReceiver trackingChecklistReceiver;
    public CustomRecordingSwitch recordingSwitch;
    public MaterialButton selectedCategoryButton;
    public MaterialButton selectedCarButton;
    public Long recordingTrackId;
    public TextView recordingTitle;
    public TextView recordingSwitchLabel;
    public TextView recordingDesc;
    public LinearLayout recordingParent;
    public Button recordingModeButton;
    public boolean intentConsumed;
    public static final int NO_ACTION = 0;
    /**
     * Starts at 3 and, in the shown code, only onCarDeleted counts it down. While the count is
     * above zero, updateCardsComponent3 keeps the progress indicator visible; after the third
     * countDown it hides it. Further countDown calls at zero leave it at zero.
     */
    public final CountDownLatch cardsLatch = new CountDownLatch(3);
    /**
     * Registered on the preferences in onCreate and unregistered in onDestroy, so it gets
     * preference changes only while the activity exists.
     */
    public final PreferenceChangeListener preferenceListener = new PreferenceChangeListener(this, 6);
    /**
     * Registered in onCreate for the server cars-sync success broadcast and unregistered in
     * onDestroy.
     */
    public final h0_2 serverSyncReceiver = new h0_2(this, 8);
    /**
     * Kept so onResume can tell whether the required-permissions dialog is already on screen and
     * avoid stacking a second one.
     */
    public n_2 permissionsDialog;
    /**
     * The three permission launchers are field initializers, so they are registered while the
     * activity is constructed, before it reaches STARTED as registerForActivityResult requires.
     * Each one passes its result to PermissionResultCallback with its own index (0, 1, 2).
     */
    public final PickCarLauncher activityRecognitionLauncher = registerForActivityResult(new u0_2(1),
            new PermissionResultCallback(this, 0));
    public final PickCarLauncher backgroundLocationLauncher = registerForActivityResult(new u0_2(1),
            new PermissionResultCallback(this, 1));
    public final PickCarLauncher locationLauncher = registerForActivityResult(new u0_2(1),
            new PermissionResultCallback(this, 2));

    /**
     * Sends a stop broadcast to the receiver that matches the current auto-recording action.
     * "manual" goes to TrackingReceiver with the show-notifications extra. "move", "charger" and
     * "bluetooth" go to AutoTrackingReceiver. Any other value sends nothing. fireStartRecording3
     * picks receivers the same way for start.
     */
    public final void stopTracking() {
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        AppLog.logger.debug(StringFormatter.concat("autoRecordingAction: ", autoRecordingAction));
        if (autoRecordingAction != null && autoRecordingAction.equals("manual")) {
            Intent intent = new Intent(this, TrackingReceiver.class);
            intent.setAction("com.synovia.mycartracks.STOP_TRACKING_BROADCAST");
            intent.putExtra("com.synovia.mycartracks.SHOW_NOTIFICATIONS_EXTRA", true);
            sendBroadcast(intent);
        } else if (autoRecordingAction.equals("move") || autoRecordingAction.equals("charger") || autoRecordingAction.equals("bluetooth")) {
            autoRecordingAction.equals("move");
            Intent intent2 = new Intent(this, AutoTrackingReceiver.class);
            intent2.setAction("com.synovia.mycartracks.STOP_AUTO_TRACKING_BROADCAST");
            sendBroadcast(intent2);
        }
    }

    /**
     * Asks for location permissions one step at a time, and each call asks for only one step. If
     * neither fine nor coarse location is granted (check result not 0, the granted value), it asks
     * for both. Otherwise, if background location is missing, it asks for that. Otherwise it asks
     * for activity recognition. Any exception during the checks or the launch is logged and
     * ignored.
     */
    public static void requestLocationPermissions(MainActivity2 activity) {
        AppLog.logger.debug("requestPermissions()");
        try {
            if (SelfPermissions.check(activity, "android.permission.ACCESS_FINE_LOCATION") != 0 &&
                    SelfPermissions.check(activity, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                activity.locationLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
            } else if (SelfPermissions.check(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
                activity.backgroundLocationLauncher.launch(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
            } else {
                activity.activityRecognitionLauncher.launch(new String[]{"android.permission.ACTIVITY_RECOGNITION"});
            }
        } catch (Exception e) {
            AppLog.logger.error(e, "Failed to check required permissions!", new Object[0]);
        }
    }

    /**
     * Builds the location and physical-activity rationale dialog. OK is handled by
     * DialogActionListener, and Cancel has no listener, so it only closes the dialog.
     */
    public final void showRationaleDialog3() {
        AppLog.logger.debug("showRationaleDialog()");
        AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
        String rationale = getString(R.string.location_and_physical_permissions_rationale);
        i_2 params = (i_2) builder.alertParams;
        params.f = rationale;
        params.c = null;
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogActionListener(this, 3));
        n_2 dialog = builder.create();
        dialog.setCancelable(true);
        // Back can cancel the dialog but a touch outside cannot, so RationaleCancelListener runs
        // only on an explicit cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new RationaleCancelListener(this, 2));
        // Showing a dialog from a finishing activity would fail with a window error, so the show
        // is skipped then. The other dialogs here use the same guard.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the progress indicator while cardsLatch is still above zero. It then scans the cards
     * container and shows the empty-message view only when no other child is VISIBLE.
     */
    public final void updateCardsComponent3() {
        AppLog.logger.debug("updateCardsComponent()");
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.a_main_cards_parent);
        int childCount = parentLayout.getChildCount();
        LinearProgressIndicator indicator = (LinearProgressIndicator) findViewById(R.id.a_main_indicator);
        AppLog.logger.debug("cardsCounterLatch: " + cardsLatch.getCount());
        if (cardsLatch.getCount() > 0) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        TextView emptyMsg = (TextView) findViewById(R.id.a_main_cards_empty);
        AppLog.logger.debug("childView.id() ----------------");
        boolean foundVisibleCard = false;
        for (int i = 0; i < childCount; ++i) {
            View childView = parentLayout.getChildAt(i);
            AppLog.logger.debug("childView.id(): " + childView.getId() + " visible: " + (childView.getVisibility() == View.VISIBLE));
            // The empty message sits in the same parent, so it is skipped here. Otherwise its own
            // visibility from the last call would count as a visible card.
            if (childView != emptyMsg && childView.getVisibility() == View.VISIBLE) {
                foundVisibleCard = true;
            }
        }
        if (!foundVisibleCard) {
            emptyMsg.setVisibility(View.VISIBLE);
        } else {
            emptyMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Makes sure a valid car is selected and shows it on the car button. If no cars exist, it
     * redirects to NoCarsActivity.
     */
    public final void updateCarsComponent3() {
        AppLog.logger.debug("updateCarsComponent()");
        long newSelectedId = AppUtils.getSelectedCarId(preferences);
        ArrayList<Car> carNames = dataStore.getCarsOrderedByName();
        if (carNames != null && carNames.size() != 0) {
            boolean selectedDoesntExist = true;
            for (Car car : carNames) {
                if (car.id == newSelectedId) {
                    selectedDoesntExist = false;
                    break;
                }
            }
            // A missing selection (-1) or an id that no longer exists is replaced by the first car
            // in name order, and the method returns without touching the button. Example: cars
            // with ids 4 and 7 and a stored id 9 store 4, and the button is not updated in this
            // call.
            if (newSelectedId == -1L || selectedDoesntExist) {
                AppUtils.setSelectedCarId(carNames.get(0).id, preferences);
                return;
            }
            AppLog.logger.debug(StringFormatter.concatLong("selectedCarId: ", newSelectedId));
            Car car2 = dataStore.getCarById(newSelectedId);
            selectedCarButton.setText(car2.name);
            selectedCarButton.setIconTint(ColorStateList.valueOf(car2.color));
            return;
        }
        Intent intent = new Intent(this, NoCarsActivity.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP. The activity finishes because the main
        // screen needs at least one car.
        intent.setFlags(67108864);
        startActivity(intent);
        finish();
    }

    /**
     * Category 1 shows the personal label and tint, and 0 shows the business label and tint. Any
     * other stored value leaves the button as it was.
     */
    public final void updateCategoryComponent3() {
        AppLog.logger.debug("updateCategoryComponent()");
        if (AppUtils.getSelectedCategory(preferences) == 1) {
            selectedCategoryButton.setText(R.string.trackdetails_category_personal);
            selectedCategoryButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.material_a700)));
        } else if (AppUtils.getSelectedCategory(preferences) == 0) {
            selectedCategoryButton.setText(R.string.trackdetails_category_business);
            selectedCategoryButton.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.orange2)));
        }
    }

    /**
     * The order matters. updateCarsComponent3 may start NoCarsActivity and finish, and the cards
     * update runs after it.
     */
    public final void updateMainView3() {
        AppLog.logger.debug("updateMainView()");
        updateRecordingComponent3();
        updateCategoryComponent3();
        updateCarsComponent3();
        updateCardsComponent3();
    }

    /**
     * Draws the recording panel from preferences: the stored recording track id (-1 when none),
     * whether auto tracking is on, the auto-recording action and the battery-save flag. The mode
     * sets the switch label and a default title and description. The recording state then
     * overrides the title, description, tint and mode button.
     */
    public final void updateRecordingComponent3() {
        AppLog.logger.debug("updateRecordingComponent()");
        long recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        boolean activityRecognitionBatterySaveEnabled = AppUtils.isActivityRecognitionBatterySaveEnabled(preferences);
        AppLog.logger.debug(LogFormatter.logAndAppendBoolean(AppLog.logger,
                LogFormatter.logAndAppend(AppLog.logger,
                        LogFormatter.logAndAppendBoolean(AppLog.logger,
                                StringFormatter.concatLong("recordingTrackId: ", recordingTrackId), new Object[0],
                                "autoTrackingEnabled: ", autoTrackingEnabled),
                        new Object[0], "autoRecordingAction: ", autoRecordingAction),
                new Object[0], "activityRecognitionBatterySaveEnabled: ", activityRecognitionBatterySaveEnabled));
        // The tracking_mode user property separates battery-save movement detection as "move2".
        // Example: action "move" with battery save on reports "move2", and "charger" reports
        // "charger".
        String trackingMode = autoRecordingAction;
        if (activityRecognitionBatterySaveEnabled && autoRecordingAction.equals("move")) {
            trackingMode = "move2";
        }
        FirebaseManager.getInstance(this).setUserProperty("tracking_mode", trackingMode);
        // In manual mode only the switch label is set here. The title and description come from
        // the recording-state block below.
        if (autoRecordingAction.equals("manual")) {
            recordingSwitchLabel.setText(R.string.manual);
        } else if (autoRecordingAction.equals("move")) {
            recordingTitle.setText(R.string.start_driving2);
            recordingDesc.setText(R.string.recording_will_auto_start);
            if (activityRecognitionBatterySaveEnabled) {
                recordingSwitchLabel.setText(getString(R.string.automatic) + " *");
            } else {
                recordingSwitchLabel.setText(getString(R.string.automatic));
            }
        } else if (autoRecordingAction.equals("charger")) {
            recordingTitle.setText(R.string.waiting_for_charger);
            recordingDesc.setText(R.string.waiting_for_charger_desc);
            recordingSwitchLabel.setText(getString(R.string.charger));
        } else if (autoRecordingAction.equals("bluetooth")) {
            recordingTitle.setText(R.string.waiting_for_bluetooth);
            recordingDesc.setText(R.string.waiting_for_bluetooth_desc);
            recordingSwitchLabel.setText(getString(R.string.bluetooth));
        }
        // With auto tracking on, the mode button is always hidden and the panel gets the recording
        // tint. The mode texts stay unless a track is actually recording.
        if (autoTrackingEnabled) {
            recordingModeButton.setVisibility(View.GONE);
            PlaceholderEntry.setBackgroundTint(recordingParent, ColorStateList.valueOf(Color.parseColor("#c8f2da")));
            if (recordingTrackId > 0) {
                recordingTitle.setText(R.string.recording2);
                recordingDesc.setText(R.string.recording2_desc);
                recordingModeButton.setVisibility(View.GONE);
            }
        } else if (recordingTrackId > 0) {
            recordingTitle.setText(R.string.recording2);
            recordingDesc.setText(R.string.recording2_desc);
            recordingModeButton.setVisibility(View.GONE);
            PlaceholderEntry.setBackgroundTint(recordingParent, ColorStateList.valueOf(Color.parseColor("#c8f2da")));
        } else {
            recordingTitle.setText(R.string.recording_stopped);
            recordingDesc.setText(R.string.recording_stopped_desc);
            recordingModeButton.setVisibility(View.VISIBLE);
            PlaceholderEntry.setBackgroundTint(recordingParent, ColorStateList.valueOf(Color.parseColor("#f9d0d0")));
        }
        // The switch is on while a track records or auto tracking is armed. Example: id -1 with
        // auto on gives checked, and id -1 with auto off gives unchecked.
        recordingSwitch.setChecked(recordingTrackId > 0 || autoTrackingEnabled);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logger.debug(q1_2.j("onActivityResult(), requestCode: ", requestCode, ",  resultCode:", resultCode));
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            fireStartRecording3();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            stopTracking();
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            Intent intent2 = new Intent(this, OnlineTrackingSettingsActivity.class);
            intent2.putExtra("show_only_account", true);
            startActivity(intent2);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(bundle);
        AppLog.logger.debug("onCreate() - start");
        setTitle(R.string.app_name);
        setContentView(R.layout.a_main2);
        // Mode 0 is Context.MODE_PRIVATE. All app settings in this class are read from this named
        // preference file.
        preferences = getSharedPreferences("com.synovia.mycartracks", 0);
        dataStore = new MyTracksProviderUtilsImpl(getContentResolver(), 22);
        if (preferences != null) {
            AppLog.logger.debug("--------------> sharedPreferences registerOnSharedPreferenceChangeListener ");
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
        // The app name is lower-cased and styled across its whole length with BoxedTypefaceSpan
        // for the header title.
        SpannableString ss = new SpannableString(getString(R.string.app_name).toLowerCase());
        BoxedTypefaceSpan tf = new BoxedTypefaceSpan(this);
        ss.setSpan(tf, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView headerTitle = (TextView) findViewById(R.id.li_item_tracks_expandable_header_title);
        headerTitle.setText(ss);
        recordingSwitch = (CustomRecordingSwitch) findViewById(R.id.f_main_recording_switch);
        recordingSwitch.setOnCustomSwitchChangedListener(new TaggedHolder(this, 23));
        recordingSwitchLabel = (TextView) findViewById(R.id.a_main_recording_switch_label);
        recordingParent = (LinearLayout) findViewById(R.id.a_main_recording_parent);
        recordingTitle = (TextView) findViewById(R.id.a_main_recording_title);
        recordingDesc = (TextView) findViewById(R.id.a_main_recording_desc);
        recordingModeButton = (Button) findViewById(R.id.a_main_recording_switch_mode);
        // The mode, category, car, help and account controls share MainMenuClickListener, and the
        // index 0 to 4 selects the action.
        recordingModeButton.setOnClickListener(new MainMenuClickListener(this, 0));
        selectedCategoryButton = (MaterialButton) findViewById(R.id.a_main_selected_category);
        selectedCategoryButton.setOnClickListener(new MainMenuClickListener(this, 1));
        selectedCarButton = (MaterialButton) findViewById(R.id.a_main_selected_car);
        selectedCarButton.setOnClickListener(new MainMenuClickListener(this, 2));
        ImageView helpButton = (ImageView) findViewById(R.id.a_main_help);
        helpButton.setOnClickListener(new MainMenuClickListener(this, 3));
        ImageView accountButton = (ImageView) findViewById(R.id.a_main_account);
        accountButton.setOnClickListener(new MainMenuClickListener(this, 4));
        toolbar = (Toolbar) findViewById(R.id.a_main_toolbar);
        // The toolbar becomes the support action bar with an empty title, so the header text above
        // shows instead of the window title.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle("");
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.o(false);
            supportActionBar.m(false);
            supportActionBar.n();
            supportActionBar.p();
        }
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout.setTitleEnabled(false);
        // The collapsing layout's own title is disabled, and ToolbarOffsetListener reacts to
        // app-bar scroll offsets.
        appBarLayout.addOnOffsetChangedListener(new ToolbarOffsetListener(this, collapsingToolbarLayout));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synovia.mycartracks.SERVER_CARS_SYNC_SUCCESS_BROADCAST");
        registerReceiver(serverSyncReceiver, filter);
        boolean showRateDialog = preferences.getBoolean("preference_show_rate_dialog", false);
        AppLog.logger.debug(LogFormatter.withBoolean("showRateDialog: ", showRateDialog));
        int showRateDialogCount = preferences.getInt("preference_show_rate_dialog_count", 0);
        AppLog.logger.debug(StringFormatter.concatInt(showRateDialogCount, "showRateDialogCount: "));
        long recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        float totalDistance = dataStore.getTotalDistance();
        AppLog.logger.debug("----> showRateDialog: " + showRateDialog + ", showRateDialogCount: " + showRateDialogCount + ", totalDistance: " + totalDistance);
        // The rate prompt is considered only when total distance is at least 20000 (in the data
        // store's units) and no track is recording. It appears when the do-not-show flag is false
        // and the counter is 0, 5 or 10. Every other launch raises the counter by one. Example:
        // counter 3 becomes 4, the next launch makes it 5, and the launch after that shows the
        // dialog.
        if (totalDistance >= 20000.0f && recordingTrackId == -1L) {
            if (!showRateDialog && (showRateDialogCount == 0 || showRateDialogCount == 5 || showRateDialogCount == 10)) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
                String rateDialogText = getString(R.string.rate_dialog_text);
                i_2 params = (i_2) builder.alertParams;
                params.f = rateDialogText;
                params.c = null;
                builder.setPositiveButton(R.string.rate, new DialogActionListener(this, 0));
                builder.setNegativeButton(R.string.not_now, new DialogButtonListener2(12));
                final int showRateDialogCountF = showRateDialogCount;
                n_2 create = builder.create();
                // The dismiss listener gets the counter value that was current when the dialog was
                // shown.
                create.setOnDismissListener(new DialogDismissListener(this, showRateDialogCountF, 1));
                if (!isFinishing()) {
                    create.show();
                }
            } else {
                AppUtils.setShowRateDialogCount(showRateDialogCount + 1, preferences);
            }
        }
        // The field is read again separately from the local used for the rate prompt. The value is
        // logged along with the auto-tracking state.
        this.recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        AppLog.logger.debug(LogFormatter.logAndAppend(AppLog.logger,
                LogFormatter.logAndAppendBoolean(AppLog.logger, "recordingTrackId: " + this.recordingTrackId, new Object[0],
                        "autoTrackingEnabled: ", autoTrackingEnabled),
                new Object[0], "autoRecordingAction: ", autoRecordingAction));
        // On recreation the saved flag marks the launch intent as already handled, so its extras
        // are not acted on a second time.
        if (bundle != null) {
            this.intentConsumed = bundle.getBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT");
        }
        Intent intent = getIntent();
        // 0x100000: activity was launched from history
        if (intent != null && (intent.getFlags() & 1048576) != 0 || this.intentConsumed) {
            if (autoTrackingEnabled) {
                fireStartRecording3();
            } else {
                stopTracking();
            }
        } else {
            // The intent is marked as handled before its extras are read. Removing enableRecording
            // keeps the same intent from starting recording again.
            this.intentConsumed = true;
            if (getIntent().hasExtra("enableRecording")) {
                boolean b = getIntent().getBooleanExtra("enableRecording", false);
                AppLog.logger.debug(LogFormatter.withBoolean("enableRecording: ", b));
                if (b) {
                    getIntent().removeExtra("enableRecording");
                    fireStartRecording3();
                }
            }
        }
        // These values come from the deep link and are used later for routing to
        // DefaultAccountActivity. They stay null when there is no link or no query.
        String accountIdStr = null;
        Boolean showAccountSettings = null;
        try {
            Uri uri = getIntent().getData();
            if (uri == null) {
                // With no intent data, a deep link stored from the install referrer is used once.
                // The stored value is then replaced with "set", which is also the value that skips
                // it on later launches.
                String deepLinkUrlFromReferrer = MileageRatePrefs.getReferrerDeepLink(preferences);
                AppLog.logger.debug("deepLinkUrlFromReferrer: " + deepLinkUrlFromReferrer);
                if (!TextUtils.isEmpty(deepLinkUrlFromReferrer) && !deepLinkUrlFromReferrer.equals("set")) {
                    AppLog.logger.info("Using deep link from referrer.");
                    uri = Uri.parse(deepLinkUrlFromReferrer);
                    MileageRatePrefs.setReferrerDeepLink(preferences, "set");
                }
            }
            if (uri != null) {
                String host = uri.getHost();
                String path = uri.getPath();
                String query = uri.getQuery();
                String fragment = uri.getFragment();
                AppLog.logger.debug("host: " + host);
                AppLog.logger.debug("path: " + path);
                AppLog.logger.debug("query: " + query);
                AppLog.logger.debug("fragment: " + fragment);
                // Query parameter "id" is the account id, and "s" equal to "t" asks to save it.
                // When a query exists but has no "s", the flag is false, not null.
                if (uri.getQuery() != null) {
                    HashMap<String, String> paramsMap = AppUtils.parseQuery(uri.getQuery());
                    accountIdStr = paramsMap.get("id");
                    String saveAccountIdStr = paramsMap.get("s");
                    showAccountSettings = false;
                    if (saveAccountIdStr != null) {
                        showAccountSettings = saveAccountIdStr.equals("t");
                    }
                    AppLog.logger.debug("accountId: " + accountIdStr);
                    AppLog.logger.debug("saveAccountId: " + showAccountSettings);
                }
                // The link's account id is compared with the stored one. Both present and equal
                // only shows an "already set" message. Stored missing and link present, or both
                // present but different, set startup state 1 (account screen). A link without an
                // id changes nothing. Example: stored "" and link "abc" give state 1.
                String accountIdPref = AppUtils.getAccountId(preferences);
                if (!TextUtils.isEmpty(accountIdPref) && !TextUtils.isEmpty(accountIdStr) && accountIdPref.equals(accountIdStr)) {
                    AppUtils.showMessage(this, getString(R.string.account_id_already_set));
                } else if (TextUtils.isEmpty(accountIdPref) || TextUtils.isEmpty(accountIdStr) || accountIdPref.equals(accountIdStr)) {
                    if (!TextUtils.isEmpty(accountIdStr)) {
                        AppUtils.setStartupState(1, preferences);
                    }
                } else {
                    AppUtils.setStartupState(1, preferences);
                }
            }
        } catch (Exception e) {
            AppLog.logger.error(e, "Unable to parse deep link.", new Object[0]);
            CrashReporter.getInstance().recordException(e);
        }
        SharedPreferences eulaPreferences = getApplicationContext().getSharedPreferences("eula", 0);
        boolean eulaAccepted = eulaPreferences.getBoolean("eula.accepted", false);
        // Once the EULA is accepted, startup state is forced to -1. That overrides a state 1 set
        // by the deep link above, so the routing below runs only while the EULA is not accepted.
        if (eulaAccepted) {
            AppUtils.setStartupState(-1, preferences);
        } else {
            int isFirstStart = AppUtils.getStartupState(preferences);
            // State -1 starts recording straight away when auto tracking uses movement detection.
            // State 0 opens TourActivity2. State 1 opens DefaultAccountActivity with the link's
            // account extras. Both of these finish this activity.
            if (isFirstStart == -1) {
                boolean autoTrackingEnabled2 = AppUtils.isAutoTrackingEnabled(preferences);
                String autoRecordingAction2 = AppUtils.getAutoRecordingAction(preferences);
                if (autoTrackingEnabled2 && autoRecordingAction2.equals("move")) {
                    fireStartRecording3();
                }
            } else if (isFirstStart == 0) {
                Intent intent2 = new Intent(this, TourActivity2.class);
                startActivity(intent2);
                finish();
            } else if (isFirstStart == 1) {
                Intent intent3 = new Intent(this, DefaultAccountActivity.class);
                intent3.setFlags(67108864);
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, used together with the clear-top
                // flag above.
                intent3.addFlags(268435456);
                if (!TextUtils.isEmpty(accountIdStr)) {
                    intent3.putExtra("accountId", accountIdStr);
                }
                if (showAccountSettings != null) {
                    intent3.putExtra("saveAccountId", (boolean) showAccountSettings);
                }
                startActivity(intent3);
                finish();
            }
        }
        // Checks the tracking setup, then listens for location-provider, connectivity and
        // Bluetooth state changes. This receiver is unregistered in onDestroy.
        PermissionHelper.checkTrackingSetup(this, preferences, dataStore);
        trackingChecklistReceiver = new TrackingChecklistReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.location.PROVIDERS_CHANGED");
        filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter2.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(trackingChecklistReceiver, filter2);
        AppLog.logger.debug("onCreate() - finish");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu2, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (preferences != null) {
            AppLog.logger.debug("--------------> sharedPreferences unregisterOnSharedPreferenceChangeListener ");
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        unregisterReceiver(serverSyncReceiver);
        unregisterReceiver(trackingChecklistReceiver);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.menu_about:
                Intent intent2 = new Intent(this, AboutActivity.class);
                startActivity(intent2);
                break;
            case R.id.menu_bt_extensions:
                Intent intent4 = new Intent(this, BTModuleActivity.class);
                startActivity(intent4);
                break;
            case R.id.menu_cars:
                startActivity(new Intent(this, CarsActivity2.class));
                break;
            case R.id.menu_feedback:
                Intent intent5 = new Intent(this, FeedbackActivity.class);
                startActivity(intent5);
                break;
            case R.id.menu_hud:
                Intent intent6 = new Intent(this, StatsActivity3.class);
                intent6.putExtra("hudVisible", true);
                intent6.putExtra("finishOnBack", true);
                // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP, so an existing StatsActivity3 at
                // the top is reused. The extras ask it to show the HUD and finish on back.
                intent6.setFlags(536870912);
                startActivity(intent6);
                break;
            case R.id.menu_jobs:
                Intent intent10 = new Intent(this, JobsActivity.class);
                startActivity(intent10);
                break;
            case R.id.menu_reports:
                Intent intent7 = new Intent(this, SummaryActivity.class);
                startActivity(intent7);
                break;
            case R.id.menu_settings:
                // When the partial passcode lock is enabled, settings are opened only through the
                // passcode screen with request 1003. onActivityResult then opens SettingsActivity
                // on success.
                if (((PartialLockConfig) TaggedHolder.getSharedInstance().target).isEnabled()) {
                    Intent intent8 = new Intent(this, PasscodeUnlockAndManageActivity.class);
                    startActivityForResult(intent8, 1003);
                } else {
                    Intent intent9 = new Intent(this, SettingsActivity.class);
                    startActivity(intent9);
                }
                break;
            case R.id.menu_sharings:
                Intent intent11 = new Intent(this, ShareLocationActivity.class);
                startActivity(intent11);
                break;
            case R.id.menu_tour:
                Intent intent3 = new Intent(this, TourActivity.class);
                intent3.putExtra("show_home_menu_item", true);
                startActivity(intent3);
                break;
            case R.id.menu_tracking_checklist:
                startActivity(new Intent(this, TrackingChecklistActivity.class));
                break;
            case R.id.menu_tracks:
                Intent intent12 = new Intent(this, TracksActivity2.class);
                startActivity(intent12);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLog.logger.debug(" onResume() - start");
        FirebaseManager.getInstance(this).logScreenView("activity_main", "MainActivity3");
        MainBottomNavigationView bottomNavigationView = (MainBottomNavigationView) findViewById(R.id.a_main_bottom_navigation);
        // Item 0 of the bottom navigation is marked as the current screen.
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        updateMainView3();
        AppLog.logger.debug("checkPermissions()");
        long lastCheckTime = MileageRatePrefs.getPermissionsCheckTime(preferences);
        boolean permissionsApproved = MileageRatePrefs.arePermissionsApproved(preferences);
        long now = System.currentTimeMillis();
        // The permission check runs when permissions are not yet approved or at least 24 hours
        // (86,400,000 ms) have passed since the stored check time. This method does not update
        // that time.
        if (!permissionsApproved || now - lastCheckTime >= 24 * 60 * 60 * 1000) {
            String[] permissionsNeeded = PermissionHelper.getRequiredPermissions(preferences);
            if (permissionsNeeded != null) {
                // Stops at the first missing permission. It either warns that the dialog is
                // already showing or builds one dialog, so at most one dialog appears per resume.
                for (String permission : permissionsNeeded) {
                    if (SelfPermissions.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (permissionsDialog != null && permissionsDialog.isShowing()) {
                            AppLog.logger.warn("Required permissions dialog already shown!", new Object[0]);
                            break;
                        } else {
                            AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
                            i_2 params = (i_2) builder.alertParams;
                            builder.setTitle(R.string.required_permissions);
                            // Android 10 (API 29, Q) and later get a different HTML description
                            // from older versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                params.f = Html.fromHtml(getString(R.string.required_permissions_description));
                            } else {
                                params.f = Html.fromHtml(getString(R.string.required_permissions_description2));
                            }
                            params.c = null;
                            builder.setPositiveButton(R.string.ok, new DialogActionListener(this, 1));
                            params.l = false;
                            permissionsDialog = builder.create();
                            permissionsDialog.setCanceledOnTouchOutside(false);
                            if (!isFinishing()) {
                                permissionsDialog.show();
                            }
                            break;
                        }
                    }
                }
            }
        }
        // A result of 0 means Play services are available. A resolvable error shows the Play
        // services error dialog. Any other error sends the user to PermissionsActivity and
        // finishes this screen.
        int errorCode = PlayServicesAvailability.getAvailability(12451000, this);
        AppLog.logger.debug(StringFormatter.concatInt(errorCode, "GooglePlayServicesUtil.isGooglePlayServicesAvailable(): "));
        if (errorCode != 0) {
            if (PlayServicesAvailability.isUserResolvableError(errorCode)) {
                Dialog errorDialog = PlayServicesAvailability.getErrorDialog(errorCode, this);
                errorDialog.show();
            } else {
                AppLog.logger.info("Google Play not available, device is not supported.");
                Intent intent = new Intent(this, PermissionsActivity.class);
                intent.setFlags(67108864);
                startActivity(intent);
                finish();
            }
        } else {
            // With Play services available and an account id stored, a missing push registration
            // id triggers registration.
            String accountId = AppUtils.getAccountId(preferences);
            if (!TextUtils.isEmpty(accountId)) {
                AppLog.logger.debug("checkPlayServicesAndPreregisterGCM(): true");
                String registrationId = UserSessionManager.getInstance(this).getRegistrationId(this);
                AppLog.logger.debug(StringFormatter.concat("registrationId: ", registrationId));
                if (TextUtils.isEmpty(registrationId)) {
                    UserSessionManager.getInstance(this);
                    UserSessionManager.register();
                }
            }
        }
        if (AppUtils.isKeepScreenOn(preferences)) {
            // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, set or cleared to follow the
            // keep-screen-on preference.
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
        AppUtils.applyPreferences(this, preferences);
        long recordingTrackId = preferences.getLong(getString(R.string.recording_track_key), -1L);
        boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
        // The whole condition is true exactly when a track id is stored (greater than 0).
        // TrackingReceiver is then asked to check on the running tracking.
        if ((recordingTrackId > 0 || autoTrackingEnabled) && recordingTrackId > 0) {
            Intent intentAlarm = new Intent(this, TrackingReceiver.class);
            intentAlarm.setAction("com.synovia.mycartracks.CHECK_IF_RUNNING_TRACKING_BROADCAST");
            sendBroadcast(intentAlarm);
        }
        AppLog.logger.debug("onResume() - finish");
    }

    /**
     * Car selection and change callbacks do nothing on this screen.
     */
    @Override
    public final void onCarSelected(String str) {
    }

    @Override
    public final void onCarChanged(String str, boolean z10) {
    }

    @Override
    public final void onCarDeleted(String carName) {
        cardsLatch.countDown();
        updateCardsComponent3();
    }

    /**
     * Shows the battery-optimization dialog when the app is not exempt, the check is not marked
     * done, and 24 hours have passed since the last prompt. An exception from the exemption query
     * counts as not exempt.
     */
    public final void checkPowerSaving3() {
        AppLog.logger.debug("checkPowerSaving()");
        long lastCheckTime = MileageRatePrefs.getPowerSavingCheckTime(preferences);
        boolean checkPowerSaving = MileageRatePrefs.isPowerSavingChecked(preferences);
        long now = System.currentTimeMillis();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        String packageName = getPackageName();
        boolean ignoringOptimizations = false;
        try {
            ignoringOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
        } catch (Exception ignored) {
        }
        if (!ignoringOptimizations && !checkPowerSaving && now - lastCheckTime >= 24 * 60 * 60 * 1000) {
            // The prompt time is saved before showing, so the dialog appears at most once per 24
            // hours even if it is never answered.
            MileageRatePrefs.setPowerSavingCheckTime(now, preferences);
            AlertDialogBuilder builder = new AlertDialogBuilder(this, 0);
            builder.setTitle(R.string.power_saving_title);
            String powerSavingText = getString(R.string.power_saving_text);
            i_2 params = (i_2) builder.alertParams;
            params.f = powerSavingText;
            params.c = null;
            params.k = params.a.getText(R.string.learn_more);
            // The OK handler gets the power manager and package name for the exemption step, and
            // the dialog cannot be dismissed by back or an outside touch.
            builder.setPositiveButton(R.string.ok, new DialogClickHandler(this, powerManager, packageName, 5));
            n_2 dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new DialogShowListener(1, this));
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Mirrors stopTracking with the start actions. "manual" goes to TrackingReceiver with
     * notifications shown, and the three automatic modes go to AutoTrackingReceiver. Any other
     * action value sends nothing.
     */
    public final void fireStartRecording3() {
        AppLog.logger.debug("fireStartRecording()");
        String autoRecordingAction = AppUtils.getAutoRecordingAction(preferences);
        if (autoRecordingAction != null && autoRecordingAction.equals("manual")) {
            Intent intent = new Intent(this, TrackingReceiver.class);
            intent.setAction("com.synovia.mycartracks.START_TRACKING_BROADCAST");
            intent.putExtra("com.synovia.mycartracks.SHOW_NOTIFICATIONS_EXTRA", true);
            sendBroadcast(intent);
        } else if (autoRecordingAction.equals("move") || autoRecordingAction.equals("charger") || autoRecordingAction.equals("bluetooth")) {
            autoRecordingAction.equals("move");
            Intent intent2 = new Intent(this, AutoTrackingReceiver.class);
            intent2.setAction("com.synovia.mycartracks.START_AUTO_TRACKING_BROADCAST");
            sendBroadcast(intent2);
        }
    }
}
