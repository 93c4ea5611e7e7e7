/*
 * Shows a checklist of the device settings and permissions that tracking depends on, each item
 * marked as satisfied or not. The `items` list is handed once to the adapter, and background tasks
 * on a shared single-thread executor refresh it when the activity is created and each time it
 * resumes. `buildChecklistItems` produces a fresh list from preferences, permission checks and
 * track data. While the activity is visible, a preference listener is registered, and `onPause`
 * unregisters it. `onPause` also scans the items: if issues were flagged at start and none remain,
 * it restarts the tracking services.
 */
package com.synovia.mycartracks.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

import androidx.core.app.ActivityCompat;

import app.ui.listeners.ChecklistAdapter;
import app.ui.listeners.ChecklistClickListener;
import app.ui.listeners.ChecklistItem;
import app.ui.listeners.ChecklistRefreshTask;
import app.ui.listeners.PermissionResultHandler;
import app.ui.listeners.PowerSaverAlertListener;

import app.callbacks.ActionClickListener;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.BaseToolbarListActivity;
import com.synovia.mycartracks.service.AutoTrackingRestartService;
import com.synovia.mycartracks.service.AutoTrackingService;
import com.synovia.mycartracks.service.BluetoothAutoTrackingService;
import com.synovia.mycartracks.service.ChargerAutoTrackingService;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.FirebaseManager;
import com.synovia.mycartracks.support.PermissionHelper;
import pub.devrel.easypermissions.EasyPermissions;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.AppLog;

import app.tracking.PreferenceChangeListener;

import app.mycartracks.provider.MyTracksProviderUtilsImpl;

import results.AndroidViewHost;

public class TrackingChecklistActivity extends BaseToolbarListActivity {

  public ListView listView = null;
  public SharedPreferences preferences;
  /**
   * Final because the adapter created in `onCreate` keeps this same list object, so a refresh must
   * change its contents rather than replace the list.
   */
  public final ArrayList<ChecklistItem> items = new ArrayList<ChecklistItem>();
  /**
   * One listener instance is used for every register and unregister call, so the unregister in
   * `onPause` removes exactly what `onCreate` and `onResume` added.
   */
  public final PreferenceChangeListener preferenceListener = new PreferenceChangeListener(this, 7);
  public MyTracksProviderUtilsImpl contentHelper;
  /**
   * Read in `onPause`: services are restarted only when this is true and no item remains with a
   * false state.
   */
  public boolean hadAnyIssueOnStart = false;
  /**
   * Static, so every instance of this activity shares one worker thread. Queued refresh tasks run
   * one at a time in submission order, so the task from `onCreate` runs before the one from the
   * first `onResume`.
   */
  public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
  /**
   * Recomputed from the launching intent in both `onCreate` and `onNewIntent`. It gates the
   * `checklist_opened`, `checklist_completed` and `tracking_ready` analytics events.
   */
  public boolean openedFromWelcomeDialog = false;
  /**
   * Together with the next two flags, this stops each analytics event from being logged more than
   * once per activity instance. The flags are not reset by `onNewIntent`.
   */
  public boolean checklistOpenedLogged = false;
  public boolean checklistCompletedLogged = false;
  public boolean trackingReadyLogged = false;

  /**
   * AndroidX requires `registerForActivityResult` to run before the activity is started, so all
   * five launchers are created as field initializers rather than on demand.
   */
  public final ActivityResultLauncher firstResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new AndroidViewHost(20));
  public final ActivityResultLauncher secondResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new AndroidViewHost(21));
  public final ActivityResultLauncher thirdResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new AndroidViewHost(22));
  /**
   * This launcher and the next route their results to a `PermissionResultHandler` bound to this
   * activity. The three above use `AndroidViewHost` instances instead.
   */
  public final ActivityResultLauncher fourthResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultHandler(this, 0));
  public final ActivityResultLauncher fifthResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultHandler(this, 1));

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The theme is set before `super.onCreate` so that it is in effect when the layout is inflated
    // below.
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);
    // Cancel the notification this activity was opened from.
    Intent intent = getIntent();
    if (intent != null) {
      // -1 is the default when the extra is absent, so the check below cancels a notification only
      // for ids of 0 or more.
      int notificationId = intent.getIntExtra("notificationId", -1);
      if (notificationId >= 0) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          notificationManager.cancel(notificationId);
        }
      }
    }
    setContentView(R.layout.a_tracking_ckecklist);
    setupToolbar(null, null);
    setTitle(R.string.tracking_checklist);

    // This preferences file is the one passed to every `AppUtils` and `PermissionHelper` check in
    // `buildChecklistItems`.
    preferences = getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    openedFromWelcomeDialog = getIntent() != null && getIntent().getBooleanExtra("extra_opened_from_welcome_dialog", false);
    AppLog.logger.d("openedFromWelcomeDialog: " + openedFromWelcomeDialog);

    listView = getListView();
    // The list shows this empty view whenever `items` has no entries.
    listView.setEmptyView(findViewById(R.id.empty_geofences));
    ChecklistAdapter adapter = new ChecklistAdapter(this, this, items);
    listView.setAdapter(adapter);

    // 0 is the granted result, so the block runs only when Wi-Fi state access is not yet granted.
    // Both branches use request code 758.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != 0) {
      String[] permissions = { Manifest.permission.ACCESS_WIFI_STATE};
      AppLog.logger.d("requestPermissions()");
      String permission = permissions[0];
      AppLog.logger.d("p: " + permission);
      // -2 means the permission was denied permanently, so only the app settings can grant it.
      if (androidx.core.content.PermissionChecker.checkSelfPermission(this, permission) == -2) {
        AppLog.logger.d("permanently disabled permisssion: " + permission);
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + getPackageName()));
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Opens this app's system details screen in a new task, because no runtime dialog is
        // offered on this path.
        startActivityForResult(settingsIntent, 758);
      } else {
        // Any non-granted result other than -2 goes to the standard runtime permission dialog.
        ActivityCompat.requestPermissions(this, permissions, 758);
      }
    }
    if (preferences != null) {
      AppLog.logger.d("--------------> sharedPreferences registerOnSharedPreferenceChangeListener ");
      preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }
    // Must exist before `buildChecklistItems` is called, because the accuracy,
    // activity-recognition and vendor power-saver checks receive it.
    contentHelper = new MyTracksProviderUtilsImpl(getContentResolver(), 22);
    // Queued on the shared executor rather than run here, keeping checklist refresh work off the
    // main thread.
    backgroundExecutor.execute(new ChecklistRefreshTask(this, 1));
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replaces the stored intent so later `getIntent` calls return this one. The welcome-dialog
    // flag and notification cancel below are then applied to it.
    setIntent(intent);
    openedFromWelcomeDialog = intent != null && intent.getBooleanExtra("extra_opened_from_welcome_dialog", false);
    if (intent != null) {
      int notificationId = intent.getIntExtra("notificationId", -1);
      if (notificationId >= 0) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          notificationManager.cancel(notificationId);
        }
      }
    }
  }

  @Override
  public final void onPause() {
    AppLog.logger.d("onPause()");
    if (preferences != null) {
      // Unregistered before the checks below, so preference writes made during a service restart
      // do not reach the listener after the activity is paused.
      preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    // Starts true, so an empty list counts as fully fixed.
    boolean allFixed = true;
    Iterator<ChecklistItem> iterator = this.items.iterator();
    // Walks the iterator and the size bound together and stops at the first false item. For states
    // [true, null, false], null is skipped as no issue and the loop breaks at the third item with
    // `allFixed` false.
    for (int i = 0, l = this.items.size(); i < l; i++) {
      ChecklistItem item = iterator.next();
      // Only an explicit false counts as unresolved. Items built with a null state, such as the
      // help entry, never block completion.
      if (item.enabled != null && !item.enabled) {
        allFixed = false;
        break;
      }
    }
    AppLog.logger.d("hadAnyIssueOnStart: " + hadAnyIssueOnStart);
    AppLog.logger.d("allFixed: " + allFixed);
    // Completion events are sent only for sessions opened from the welcome dialog, and only once a
    // pause finds nothing unresolved.
    if (openedFromWelcomeDialog && allFixed) {
      FirebaseManager firebaseManager = FirebaseManager.getInstance(this);
      if (!checklistCompletedLogged) {
        firebaseManager.logEvent("checklist_completed");
        checklistCompletedLogged = true;
      }
      if (!trackingReadyLogged) {
        firebaseManager.logEvent("tracking_ready");
        trackingReadyLogged = true;
      }
    }

    // Restarts only when issues existed at start and have all been cleared. If nothing was broken,
    // or something still is, services are left as they are.
    if (hadAnyIssueOnStart && allFixed) {
      AppLog.logger.d("restarting services... ");
      // Read before `restartServices` runs, so the decision to start the restart service uses the
      // setting as it was on entry.
      boolean autoTrackingEnabled = AppUtils.isAutoTrackingEnabled(preferences);
      PermissionHelper.restartServices(this, preferences, contentHelper);
      AppUtils.refreshTracking(this);
      AppLog.logger.d("autoTrackingEnabled: " + autoTrackingEnabled);
      if (autoTrackingEnabled) {
        // The class names of the three auto-tracking services are passed to the restart service
        // under the extra `servicesToWaitFor`.
        String[] servicesToWaitFor = { AutoTrackingService.class.getName(),
            BluetoothAutoTrackingService.class.getName(),
            ChargerAutoTrackingService.class.getName()
        };

        Intent intent = new Intent(this, AutoTrackingRestartService.class).putExtra("servicesToWaitFor", servicesToWaitFor);

        // `ContextCompat` calls `startForegroundService` on API 26 and above and plain
        // `startService` below.
        ContextCompat.startForegroundService(this, intent);
      }
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    AppLog.logger.d("onResume()");
    if (preferences != null) {
      // Re-registered on each resume to pair with the unregister in `onPause`.
      preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }
    FirebaseManager.getInstance(this).logScreenView("activity_tracking_checklist", "TrackingChecklistActivity");
    // Logs `checklist_opened` on the first resume of a welcome-dialog session only. Later resumes
    // of the same instance skip it.
    if (openedFromWelcomeDialog && !checklistOpenedLogged) {
      FirebaseManager.getInstance(this).logEvent("checklist_opened");
      checklistOpenedLogged = true;
    }
    // Queues another refresh on each resume, so changes made in system settings screens show up
    // when the user returns.
    backgroundExecutor.execute(new ChecklistRefreshTask(this, 0));
    AppUtils.checkTrackingIssues(this, preferences);
  }

  /**
   * Returns a new list and leaves `items` untouched. Each entry takes a title, a description, a
   * Boolean state, a click listener and a second listener, plus sometimes a flag. Conditional
   * entries appear only when their Android version or recording-action condition holds, so both
   * the count and the order of items vary by device and settings.
   */
  public final ArrayList<ChecklistItem> buildChecklistItems() {
    ArrayList<ChecklistItem> newItems = new ArrayList<ChecklistItem>();

    // The auto-recording action selects which items appear. "manual", "bluetooth" and "move" are
    // the values compared below.
    String vt = AppUtils.getAutoRecordingAction(preferences);
    boolean locationDisabled = PermissionHelper.isGpsDisabled(this);
    // One listener instance serves both the GPS item and the location-accuracy item.
    ChecklistClickListener locationSettingsClickListener = new ChecklistClickListener(this, 11);
    newItems.add(new ChecklistItem(this.getString(R.string.gps), this.getString(R.string.gps_descritpion),
        !locationDisabled, locationSettingsClickListener, null));

    newItems.add(new ChecklistItem(this.getString(R.string.location_accuracy), this.getString(R.string.location_accuracy_description),
        !PermissionHelper.hasLocationAccuracyIssue(this),
        locationSettingsClickListener, null));

    ChecklistClickListener locationPermissionsClickListener = new ChecklistClickListener(this, 12);
    // On Android Q and later, this item counts as satisfied only if background, fine and coarse
    // location are all granted. On earlier versions only fine and coarse are checked.
    String[] permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    } : new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    newItems.add(new ChecklistItem(
        this.getString(R.string.location_permissions),
        this.getString(R.string.location_permissions_description),
        EasyPermissions.hasPermissions(this, permission),
        locationPermissionsClickListener,
        null));

    // Check if background location is required
    ChecklistClickListener backgroundLocationClickListener = new ChecklistClickListener(this, 13);
    // Below Q the array is empty. The result is then ignored because the item is forced to true
    // below.
    permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION} : new String[] {};
    boolean backgroundLocationAccessGranted = EasyPermissions.hasPermissions(this, permission);
    // For example, on API 28 this is false, so the background-location item shows as satisfied
    // whatever the permission state.
    boolean backgroundLocationAccessRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    newItems.add(new ChecklistItem(
        this.getString(R.string.background_location_permissions),
        this.getString(R.string.background_location_permissions_description),
        backgroundLocationAccessRequired ? backgroundLocationAccessGranted : true,
        backgroundLocationClickListener,
        null));

    // For earlier Android versions than Android Q, physical activity isn't needed.
    boolean useActivityRecognition = AppUtils.isActivityRecognitionEnabled(preferences);
    // Requires Q or later and the activity-recognition preference to be enabled. Otherwise the
    // item is left out entirely, so it cannot block completion.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && useActivityRecognition) {
      ChecklistClickListener activityRecognitionClickListener = new ChecklistClickListener(this, 14);
      newItems.add(new ChecklistItem(
          this.getString(R.string.phsical_activity_permission),
          this.getString(R.string.phsical_activity_permission_descritpion),
          !PermissionHelper.isActivityRecognitionPermissionMissing(this, preferences),
          activityRecognitionClickListener,
          null));
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      ChecklistClickListener allowExactAlarmsListener = new ChecklistClickListener(this, 15);
      // Always true inside this block, so the item's state is simply the result of the exact-alarm
      // check.
      boolean exactAlarmsPermissionRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
      boolean exactAlarmsPermissionGranted = PermissionHelper.canScheduleExactAlarms(this);
      newItems.add(new ChecklistItem(
          this.getString(R.string.schedule_exact_alarm_permission),
          this.getString(R.string.schedule_exact_alarm_permission_description),
          exactAlarmsPermissionRequired ? exactAlarmsPermissionGranted : true,
          allowExactAlarmsListener,
          null));
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      ChecklistClickListener notificationListener = new ChecklistClickListener(this, 16);
      newItems.add(new ChecklistItem(
          this.getString(R.string.post_notification_permission),
          this.getString(R.string.post_notification_permission_description),
          !PermissionHelper.isNotificationPermissionMissing(this),
          notificationListener,
          null));
    }

    boolean useBluetoothForTrackingStart = vt.equals("bluetooth");
    // The Bluetooth permission item appears only on S and later, and only when recording starts
    // from Bluetooth.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && useBluetoothForTrackingStart) {
      ChecklistClickListener bluetoothClickListener = new ChecklistClickListener(this, 17);
      newItems.add(new ChecklistItem(
          this.getString(R.string.bluetooth_permission),
          this.getString(R.string.bluetooth_permission_descritpion),
          !PermissionHelper.isBluetoothPermissionMissing(this, preferences),
          bluetoothClickListener,
          null));
    }

    ChecklistClickListener batteryOptimizationClickListener = new ChecklistClickListener(this, 0);
    newItems.add(new ChecklistItem(
        this.getString(R.string.battery_optimization),
        this.getString(R.string.battery_optimization_description),
        !PermissionHelper.isBatteryOptimized(this),
        batteryOptimizationClickListener,
        null));

    // The constant-first comparison means a null action would not throw here. The auto-detection
    // item is shown for every action except "manual".
    if (!"manual".equals(vt)) {
      ChecklistClickListener onClickListener = new ChecklistClickListener(this, 1);
      newItems.add(new ChecklistItem(
          this.getString(R.string.auto_detection),
          this.getString(R.string.auto_detection_description),
          !PermissionHelper.isAutoDetectionDisabled(preferences),
          onClickListener,
          null,
          true));
    }

    ChecklistClickListener wifiClickListener = new ChecklistClickListener(this, 2);
    newItems.add(new ChecklistItem(
        this.getString(R.string.wifi),
        this.getString(R.string.wifi_descritpion),
        !PermissionHelper.hasWifiIssue(this),
        wifiClickListener,
        null,
        true));

    ChecklistClickListener backgroundDataClickListener = new ChecklistClickListener(this, 3);
    newItems.add(new ChecklistItem(
        this.getString(R.string.background_data_access),
        this.getString(R.string.background_data_access_descritpion),
        !PermissionHelper.isBackgroundDataRestricted(this),
        backgroundDataClickListener,
        null));

    if (AppUtils.isSyncEnabled(preferences)) {
      ChecklistClickListener internetClickListener = new ChecklistClickListener(this, 4);
      newItems.add(new ChecklistItem(
          this.getString(R.string.internet_connection),
          this.getString(R.string.internet_connection_description),
          !(AppUtils.isSyncEnabled(preferences) && !AppUtils.isOnline(this)),
          internetClickListener,
          null,
          true));
    }

    if (vt.equals("bluetooth")) {
      ChecklistClickListener bluetoothRequiredClickListener = new ChecklistClickListener(this, 5);
      newItems.add(new ChecklistItem(
          this.getString(R.string.bluetooth_required),
          this.getString(R.string.bluetooth_required_description),
          !PermissionHelper.isBluetoothDeviceMissing(preferences),
          bluetoothRequiredClickListener,
          null));
    }

    AppUtils.getUserEmail(preferences);
    ChecklistClickListener accountRequiredClickListener = new ChecklistClickListener(this, 6);
    newItems.add(new ChecklistItem(
        this.getString(R.string.account_required),
        this.getString(R.string.account_required_description),
        !TextUtils.isEmpty(AppUtils.getUserEmail(preferences)),
        accountRequiredClickListener,
        null));

    // Added only when storage is low, and then always with a false state, so its presence alone
    // makes `onPause` treat the checklist as not fixed.
    if (PermissionHelper.isLowStorage(this)) {
      ChecklistClickListener lowPhoneStorageListener = new ChecklistClickListener(this, 7);
      newItems.add(new ChecklistItem(
          this.getString(R.string.low_phone_storage),
          this.getString(R.string.low_phone_storage_description),
          false,
          lowPhoneStorageListener,
          null,
          true));
    }

    ChecklistClickListener lowGpsAccuracyListener = new ChecklistClickListener(this, 8);
    newItems.add(new ChecklistItem(
        this.getString(R.string.low_avg_accuracy),
        this.getString(R.string.low_avg_accuracy_description),
        !PermissionHelper.hasLowAverageAccuracy(preferences, contentHelper),
        lowGpsAccuracyListener,
        null,
        true));

    if ("move".equals(vt) && useActivityRecognition) {
      // Unlike the other items, this one uses an `ActionClickListener` built with the action
      // string. It is added only when the action is "move" and activity recognition is enabled.
      ActionClickListener  activityRecognitionListener = new ActionClickListener(3, this, vt);
      newItems.add(new ChecklistItem(
          this.getString(R.string.activity_recognition_problem),
          this.getString(R.string.activity_recognition_problem_description),
          !PermissionHelper.hasActivityRecognitionProblem(preferences, contentHelper),
          activityRecognitionListener,
          null,
          true));
    }

    ChecklistClickListener policyLinkClickListener = new ChecklistClickListener(this, 9);
    newItems.add(new ChecklistItem(
        this.getString(R.string.power_saver),
        this.getString(R.string.power_saver_description),
        !PermissionHelper.isPowerSaverOn(this),
        policyLinkClickListener,
        null,
        false));

    // The manufacturer is compared case-insensitively. The result chooses the Samsung or generic
    // wording and is passed to the alert listener.
    boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("Samsung");
    newItems.add(new ChecklistItem(
        isSamsung ? this.getString(R.string.samsung_power_saver): this.getString(R.string.vendor_power_saver),
        isSamsung ? this.getString(R.string.samsung_power_saver_description) : this.getString(R.string.vendor_power_saver_description),
        !PermissionHelper.hasVendorPowerSaverIssue(this, preferences, contentHelper),
        new PowerSaverAlertListener(this, isSamsung),
        null,
        true));

    // Built with a null state, and its listener goes in the second-listener slot rather than the
    // first.
    ChecklistClickListener stillProblemsClickListener = new ChecklistClickListener(this, 10);
    newItems.add(new ChecklistItem(
        this.getString(R.string.still_having_problems),
        this.getString(R.string.still_having_problems_descritpion),
        null,
        null,
        stillProblemsClickListener));

    // Always true with no listeners, so this final entry never counts as an issue.
    newItems.add(new ChecklistItem(
        this.getString(R.string.open_the_app),
        this.getString(R.string.open_the_app_descritpion),
        true,
        null,
        null));

    return newItems;
  }
}
