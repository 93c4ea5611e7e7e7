/*
 * Routes each SharedPreferences change to behaviour picked by the fixed kind: the branch casts
 * target to its owner type, compares the key with the keys it handles, and then either updates
 * that owner's fields and views directly or hands work to an executor. A null key makes kinds 1,
 * 2, 5, 6 and the default do nothing beyond a log line. Kind 3 instead treats a null key as a
 * change of every key it tracks except the app-event and Bluetooth keys. Kind 0 does no key
 * filtering and queues every key on the provider. The listener holds no state beyond kind and
 * target.
 */
package app.tracking;

import app.lambdas.DeferredTask;
import app.lambdas.StringFormatter;
import app.callbacks.MainFragment;
import app.recording.BluetoothStatusHandler;
import app.tasks2.TaskRunnable;
import app.tracklist.TrackListViewModel;
import app.tracking2.TrackingAsyncTask;
import app.tracking3.BoundedBackoff;
import app.tracking3.FixedBackoff;
import app.ui.listeners.ActionRunnable;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import bluetooth.BluetoothManager;

import com.google.android.apps.mytracks.content.Track;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BTModuleActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.model.Car;
import com.synovia.mycartracks.receiver.BatteryInfoReceiver;
import com.synovia.mycartracks.receiver.BootReceiver;
import com.synovia.mycartracks.receiver.ConnectivityReceiver;
import com.synovia.mycartracks.receiver.LocationProviderReceiver;
import com.synovia.mycartracks.service.v2.TrackRecording2Service;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import ej.d_2;

import androidx.core.content.ContextCompat;

/**
 * Handles preference changes for several unrelated owners, chosen by kind. The target must match
 * the kind: 0 DataSourceManager (holding a TrackDataProvider in provider), 1 MainFragment, 2 TrackListViewModel, 3
 * TrackRecording2Service, 5 BTModuleActivity, 6 MainActivity2. The default branch never
 * reads target. Kind 4 (and its no-argument constructor) was dropped as a copy of library
 * internals (the Play-services measurement consent listener, oa.w1_2; no app code creates it).
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Fixed for the listener's life; it selects the branch and so also the owner type that target
     * is cast to.
     */
    public final int kind;
    /**
     * Public and not final, so it can be reassigned after construction; the default branch never
     * reads it and passes this listener itself to its task.
     */
    public Object target;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Every branch returns after its own handling, so exactly one kind's code runs per
        // notification.
        switch (this.kind) {
            case 0:
                // Forwards every key, null included, as a TaskRunnable of kind 3 with the flag
                // false; this branch does no filtering of its own.
                TrackDataProvider trackDataProvider = (TrackDataProvider) ((DataSourceManager) this.target).provider;
                trackDataProvider.execute(new TaskRunnable(3, trackDataProvider, str, false));
                return;
            case 1:
                // The key is logged before the null check below.
                String fragmentMessage = StringFormatter.concat("MainActivity.onSharedPreferences changed ", str);
                Object[] fragmentLogArgs = new Object[0];
                d_2.a.a(fragmentMessage, fragmentLogArgs);
                MainFragment mainFragment = (MainFragment) this.target;
                MainActivity3 mainActivity3 = (MainActivity3) mainFragment.getActivity();
                // A detached fragment (getActivity() null) or a null key ends the call here;
                // below, keys are tested in order and the first match returns, so each key drives
                // at most one refresh path.
                if (mainActivity3 != null && str != null) {
                    if (str.equals(mainFragment.getString(R.string.recording_track_key))) {
                        // The new id is read from the notifying preferences, with -1 as the
                        // default when the key is absent, and stored before the view and the
                        // switch are redrawn from it.
                        mainFragment.recordingTrackId = sharedPreferences.getLong(mainFragment.getString(R.string.recording_track_key), -1L);
                        mainFragment.updateMainView();
                        mainFragment.updateRecordingSwitch();
                        return;
                    }
                    if (str.equals("preference_auto_recording_action")) {
                        mainFragment.updateMainView();
                        // The recording-action and auto-tracking keys also refresh the
                        // bottom-navigation badges through the activity cast above.
                        mainActivity3.updateBottomNavigationBadges2();
                        return;
                    }
                    if (str.equals("preference_auto_tracking_enabled")) {
                        mainFragment.updateMainView();
                        mainFragment.updateRecordingSwitch();
                        mainActivity3.updateBottomNavigationBadges2();
                        return;
                    }
                    if (str.equals("preference_selected_car_id")) {
                        mainFragment.updateCarsComponent2();
                        return;
                    }
                    if (str.equals("preference_selected_category_id") || str.equals("preference_selected_car_id")) {
                        // Re-reads the recording id. Only a positive id queues the fragment's
                        // ActionRunnable of kind 0 on MainFragment's static executor; the default
                        // -1, or 0, skips it. The category component refreshes in either case.
                        mainFragment.recordingTrackId = sharedPreferences.getLong(mainFragment.getString(R.string.recording_track_key), -1L);
                        if (mainFragment.recordingTrackId > 0) {
                            MainFragment.executor.execute(new app.callbacks.ActionRunnable(mainFragment, 0));
                        }
                        mainFragment.updateCategoryComponent2();
                        return;
                    }
                    if (str.equals("preference_auto_category_enabled")) {
                        mainFragment.updateCategoryLabel();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                TrackListViewModel trackListViewModel = (TrackListViewModel) this.target;
                // Reacts to the four mileage-rate keys and to the metric-units key, which is
                // resolved through the view model's appContext; other keys and null are ignored.
                if (str != null
                        && (str.equals("preference_mileage_rate_details")
                        || str.equals("preference_mileage_rate_custom_details")
                        || str.equals("preference_mileage_rate_disabled")
                        || str.equals("preference_mileage_rates_enabled_")
                        || str.equals(trackListViewModel.appContext.getString(R.string.metric_units_key)))) {
                    Object[] mileageLogArgs = new Object[0];
                    d_2.a.a("Mileage preference changed → recompute all TrackRows", mileageLogArgs);
                    // loadSettings finishes on the notifying thread before the DeferredTask (kind
                    // 16, holding this listener) is submitted, so the settings are reloaded before
                    // that task is queued.
                    trackListViewModel.repository.loadSettings();
                    trackListViewModel.executor.execute(new DeferredTask(this, 16));
                    return;
                }
                return;
            case 3:
                TrackRecording2Service trackRecording2Service = (TrackRecording2Service) this.target;
                // The service's Bluetooth handler and receivers are read once up front; the
                // app-event and Bluetooth blocks below use these local copies.
                BluetoothStatusHandler bluetoothStatusHandler = trackRecording2Service.bluetoothCallback;
                BootReceiver bootReceiver = trackRecording2Service.bootReceiver;
                LocationProviderReceiver locationProviderReceiver = trackRecording2Service.locationProviderReceiver;
                ConnectivityReceiver connectivityReceiver = trackRecording2Service.connectivityReceiver;
                BatteryInfoReceiver batteryInfoReceiver = trackRecording2Service.batteryInfoReceiver;
                String serviceMessage = StringFormatter.concat("XXX onSharedPreferenceChanged(), key: ", str);
                Object[] serviceLogArgs = new Object[0];
                d_2.a.a(serviceMessage, serviceLogArgs);
                // Here a null key counts as a match in each block that tests str == null first, so
                // the recording id, interval, distance, accuracy and timeout settings are all
                // re-read together.
                if (str == null || str.equals(trackRecording2Service.serviceContext.getString(R.string.recording_track_key))) {
                    Context context = trackRecording2Service.serviceContext;
                    // Reads through PreferenceStore rather than the passed preferences; a missing
                    // value yields -1, which leaves the service's previous recordingTrackId in
                    // place.
                    long recordingTrackId = PreferenceStore.getPreferences(context).getLong(context.getString(R.string.recording_track_key), -1L);
                    if (recordingTrackId != -1) {
                        trackRecording2Service.recordingTrackId = recordingTrackId;
                    }
                }
                if (str == null || str.equals(trackRecording2Service.serviceContext.getString(R.string.metric_units_key))) {
                    PreferenceStore.isMetricUnits(trackRecording2Service.serviceContext);
                }
                if (str == null || str.equals(trackRecording2Service.serviceContext.getString(R.string.min_recording_interval_key))) {
                    // Falls back to 10 when the setting is unset.
                    int minInterval = PreferenceStore.getInt(trackRecording2Service.serviceContext, R.string.min_recording_interval_key, 10);
                    // -2 and -1 select adaptive intervals, other values are seconds
                    if (minInterval != -2) {
                        // Example: the default 10 gives FixedBackoff(10000), converting seconds to
                        // milliseconds; -1 builds BoundedBackoff(0, 1000, 30000) and -2 builds
                        // BoundedBackoff(5, 30000, 300000).
                        if (minInterval != -1) {
                            trackRecording2Service.locationRequest = new FixedBackoff(minInterval * 1000L);
                        } else {
                            trackRecording2Service.locationRequest = new BoundedBackoff(0, 1000L, 30000L);
                        }
                    } else {
                        trackRecording2Service.locationRequest = new BoundedBackoff(5, 30000L, 300000L);
                    }
                }
                if (str == null || str.equals(trackRecording2Service.serviceContext.getString(R.string.min_recording_distance_key))) {
                    // The distance setting, default 50, is stored in pointCount as read.
                    trackRecording2Service.pointCount = PreferenceStore.getInt(trackRecording2Service.serviceContext, R.string.min_recording_distance_key, 50);
                }
                if (str == null || str.equals(trackRecording2Service.serviceContext.getString(R.string.min_required_accuracy_key))) {
                    // The accuracy setting, default 200, is stored in retryCount as read.
                    trackRecording2Service.retryCount = PreferenceStore.getInt(trackRecording2Service.serviceContext, R.string.min_required_accuracy_key, 200);
                }
                if (str == null || str.equals(trackRecording2Service.serviceContext.getString(R.string.auto_resume_track_timeout_key))) {
                    // The timeout setting, default 10, goes to autoResumeTimeout.
                    trackRecording2Service.autoResumeTimeout = PreferenceStore.getInt(trackRecording2Service.serviceContext, R.string.auto_resume_track_timeout_key, 10);
                }
                if (str != null && str.equals("preference_app_event_enabled")) {
                    boolean appEventEnabled = AppUtils.isAppEventsEnabled(trackRecording2Service.preferences);
                    // There are three outcomes: enabled and not paused registers the receivers,
                    // disabled unregisters them, and enabled but paused matches neither inner
                    // branch and changes nothing.
                    if (AppUtils.isEventTrackingPaused(trackRecording2Service.preferences) || !appEventEnabled) {
                        if (!appEventEnabled) {
                            // Each receiver is null-checked before teardown, so a receiver the
                            // service never created is skipped.
                            if (batteryInfoReceiver != null) {
                                batteryInfoReceiver.unregister(trackRecording2Service);
                            }
                            if (connectivityReceiver != null) {
                                connectivityReceiver.unregister(trackRecording2Service);
                            }
                            if (locationProviderReceiver != null) {
                                locationProviderReceiver.unregister(trackRecording2Service);
                            }
                            if (bootReceiver != null) {
                                try {
                                    // Android throws IllegalArgumentException for a receiver that
                                    // is not registered; here it is logged instead of escaping the
                                    // preference callback.
                                    trackRecording2Service.unregisterReceiver(bootReceiver);
                                } catch (IllegalArgumentException e) {
                                    Object[] errorLogArgs = new Object[0];
                                    d_2.a.d(e, "Unable to unregister receiver!", errorLogArgs);
                                }
                            }
                        }
                    } else {
                        batteryInfoReceiver.register(trackRecording2Service);
                        connectivityReceiver.register(trackRecording2Service);
                        trackRecording2Service.registerReceiver(locationProviderReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
                        batteryInfoReceiver.register(trackRecording2Service);
                        bootReceiver.register(trackRecording2Service);
                    }
                }
                // Only enabling the module acts here; turning it off leaves any existing
                // bluetoothScanner untouched in this listener.
                if (str != null && str.equals("preference_bt_module_enabled") && PreferenceStore.isBluetoothModuleEnabled(trackRecording2Service.preferences)) {
                    // On SDK 31 and above all three Bluetooth permissions must be granted
                    // (checkSelfPermission returns 0). The first missing one returns without
                    // creating a scanner, while lower SDK levels start one with no check.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Context applicationContext = trackRecording2Service.getApplicationContext();
                        String[] permissions = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};
                        for (int index = 0; index < 3; index++) {
                            if (ContextCompat.checkSelfPermission(applicationContext, permissions[index]) != 0) {
                                return;
                            }
                        }
                        // Each enabling replaces bluetoothScanner with a new BluetoothManager
                        // built on serviceContext; the handler is added before start() is called.
                        trackRecording2Service.bluetoothScanner = new BluetoothManager(trackRecording2Service.serviceContext);
                        trackRecording2Service.bluetoothScanner.addListener(bluetoothStatusHandler);
                        trackRecording2Service.bluetoothScanner.start();
                        return;
                    }
                    trackRecording2Service.bluetoothScanner = new BluetoothManager(trackRecording2Service.serviceContext);
                    trackRecording2Service.bluetoothScanner.addListener(bluetoothStatusHandler);
                    trackRecording2Service.bluetoothScanner.start();
                    return;
                }
                return;
            case 5:
                BTModuleActivity bTModuleActivity = (BTModuleActivity) this.target;
                // The key tests here do not return between them, so every matching block runs; a
                // null key does nothing.
                if (str != null) {
                    if (str.equals("preference_bt_module_status") || str.equals("preference_bt_module_status_timestamp")) {
                        bTModuleActivity.deviceStatusView.setText(bTModuleActivity.getStatusSummary());
                    }
                    if (str.equals("preference_bt_module_data_buffer")) {
                        // Shows the stored buffer, or empty text when the key has no value.
                        bTModuleActivity.readBufferView.setText(sharedPreferences.getString("preference_bt_module_data_buffer", ""));
                    }
                    if (str.equals("preference_bt_module_device_address") || str.equals("preference_bt_module_device_name")) {
                        bTModuleActivity.selectedDeviceView.setText(bTModuleActivity.getSelectedDeviceLabel());
                        // 0 is View.VISIBLE, which shows the selected-device row once an address
                        // or name is set.
                        bTModuleActivity.selectedDeviceParent.setVisibility(0);
                    }
                    if (str.equals("preference_bt_module_enabled")) {
                        // Reads the new state with false as the default and mirrors it on the
                        // switch, the enabled/disabled label and the status summary.
                        boolean btModuleEnabled = sharedPreferences.getBoolean("preference_bt_module_enabled", false);
                        bTModuleActivity.deviceEnabledSwitch.setChecked(btModuleEnabled);
                        bTModuleActivity.deviceEnabledStatus.setText(bTModuleActivity.getString(btModuleEnabled ? R.string.enabled : R.string.disabled));
                        bTModuleActivity.deviceStatusView.setText(bTModuleActivity.getStatusSummary());
                        if (btModuleEnabled) {
                            // Enabling builds a fresh BluetoothManager with the activity's state
                            // listener and runs TrackingAsyncTask kind 1; disabling creates
                            // nothing here.
                            bTModuleActivity.bluetoothHelper = new BluetoothManager(bTModuleActivity);
                            bTModuleActivity.bluetoothHelper.addListener(bTModuleActivity.bluetoothStateListener);
                            new TrackingAsyncTask(bTModuleActivity, 1).execute(new Void[0]);
                        }
                        View view = bTModuleActivity.chooseDeviceButton;
                        if (view != null) {
                            // VISIBLE (0) when enabled and INVISIBLE (4) otherwise, so the button
                            // keeps its layout space while hidden.
                            view.setVisibility(btModuleEnabled ? 0 : 4);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            // Kind 6 ignores every key.
            case 6:
                // Created only by the old MainActivity2, which stays out of the build; its body is dropped.
                return;
            default:
                // Any kind not matched above lands here. The key is logged, and for three
                // tracking-related keys an ActionRunnable of kind 2 wrapping this listener is
                // queued on TrackingChecklistActivity's static backgroundExecutor.
                String checklistMessage = StringFormatter.concat("MainActivity.onSharedPreferences changed ", str);
                Object[] checklistLogArgs = new Object[0];
                d_2.a.a(checklistMessage, checklistLogArgs);
                if (str != null && (str.equals("preference_auto_tracking_enabled") || str.equals("preference_low_gps_accuracy_confirmed") || str.equals("preference_activity_recognition_battery_save"))) {
                    TrackingChecklistActivity.backgroundExecutor.execute(new ActionRunnable(this, 2));
                    return;
                }
                return;
        }
    }

    /**
     * Kind and target are stored unchecked, so construction never fails; a mismatched target only
     * shows up as a ClassCastException inside onSharedPreferenceChanged.
     */
    public PreferenceChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
