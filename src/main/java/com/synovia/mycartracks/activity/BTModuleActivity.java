/*
 * Drives the Bluetooth module screen, which shows and edits the beacon-module state kept in the
 * "com.synovia.mycartracks" preferences. That state covers the enabled flag, the chosen device
 * name and address, the device type, the last status with its timestamp, and the received data
 * buffer. onCreate binds the views from those values and registers a preference listener, a
 * BluetoothManager listener and an adapter state-change receiver; onDestroy removes the preference
 * listener and the receiver. onStart checks the Bluetooth runtime permissions on Android 12 and
 * later, turning the module off if any is missing, and otherwise starts a TrackingAsyncTask when
 * the module is enabled. onStop stops the BluetoothManager. getStatusSummary turns the stored
 * status into the text shown in the status view.
 */
package com.synovia.mycartracks.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.h0_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.a_2;

import androidx.activity.result.ActivityResultLauncher;
import app.callbacks.CallbackAdapter;
import app.callbacks.DispatchClickListener;
import app.lambdas.StringFormatter;
import app.recording.BluetoothStatusHandler;
import app.tracking.PreferenceChangeListener;
import app.tracking2.TrackingAsyncTask;
import app.ui.listeners.BluetoothModuleClickListener;
import app.ui.listeners.BtBufferClearListener;

import bluetooth.BluetoothManager;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;

import java.util.Date;
import java.util.HashSet;

import androidx.core.content.ContextCompat;

import deferred.DeferredCall;

public class BTModuleActivity extends FragmentActivity {

    /**
     * Zero serves both as the getSharedPreferences mode, where it equals MODE_PRIVATE, and as a
     * visibility value, where it equals View.VISIBLE.
     */
    public static final int DEFAULT_CODE = 0;

    public SharedPreferences preferences;

    public Toolbar toolbar;
    public MaterialSwitch deviceEnabledSwitch;
    public TextView deviceStatusView;
    public TextView deviceEnabledStatus;
    public TextView readBufferView;
    public TextView selectedDeviceView;
    public View selectedDeviceParent;

    public RadioButton roadWatchRadio;

    public Button chooseDeviceButton;
    public Button addNewDeviceButton;

    public BluetoothManager bluetoothHelper;

    public final HashSet seenDevices = new HashSet();

    /**
     * The launcher is registered in a field initializer because result launchers must be
     * registered before the activity is started. Its callback receives the map from each requested
     * permission to its grant result.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (androidx.activity.result.ActivityResultCallback) new CallbackAdapter(this, 27));

    public final BluetoothStatusHandler bluetoothStateListener = new BluetoothStatusHandler(this, 2);
    public final PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this, 5);
    /**
     * This receiver is registered for adapter STATE_CHANGED broadcasts in onCreate and
     * unregistered in onDestroy.
     */
    public final h0_2 stateReceiver = new h0_2(this, 6);
    public RadioButton djControlPointRadio;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bt_module);

        String title = getString(R.string.bluetooth_module);
        this.toolbar = (Toolbar) findViewById(R.id.a_bt_module_toolbar);

        // The toolbar is optional in the layout. Without it, the title and back navigation are
        // simply not set.
        if (toolbar != null) {
            if (title != null) {
                this.toolbar.setTitle(title);
            }
            this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            this.toolbar.setNavigationOnClickListener(new DispatchClickListener(this, 8));
        }

        this.preferences = getSharedPreferences("com.synovia.mycartracks", DEFAULT_CODE);
        // The listener is unregistered in onDestroy. The field is final, so the same instance is
        // removed.
        this.preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // The helper is created before any status text is built, because getStatusSummary reads
        // its adapter.
        this.bluetoothHelper = new BluetoothManager(this);
        this.bluetoothHelper.addListener(bluetoothStateListener);

        // Listen to changes to the bluetooth status
        IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(stateReceiver, bluetoothFilter);

        deviceStatusView = findViewById(R.id.a_bt_module_device_status);

        this.readBufferView = findViewById(R.id.a_bt_module_read_buffer);
        // ScrollingMovementMethod lets the buffer text scroll inside the view instead of being cut
        // off.
        this.readBufferView.setMovementMethod(new ScrollingMovementMethod());

        this.selectedDeviceView = findViewById(R.id.a_bt_module_selected_device);
        this.selectedDeviceView.setText(getSelectedDeviceLabel());

        this.selectedDeviceParent = findViewById(R.id.a_bt_module_selected_device_parent);
        String deviceAddress = this.preferences.getString("preference_bt_module_device_address", null);
        // TextUtils.isEmpty covers both the null default and an empty string, so the
        // selected-device row is hidden whenever no address is stored.
        if (TextUtils.isEmpty(deviceAddress)) {
            this.selectedDeviceParent.setVisibility(View.GONE);
        } else {
            this.selectedDeviceParent.setVisibility(DEFAULT_CODE);
        }

        this.deviceStatusView.setText(getStatusSummary());
        // The buffer text comes straight from preferences, and is an empty string when none was
        // saved.
        this.readBufferView.setText(this.preferences.getString("preference_bt_module_data_buffer", ""));

        this.chooseDeviceButton = findViewById(R.id.a_bt_module_choose_device);
        this.addNewDeviceButton = findViewById(R.id.a_bt_module_add_new_device);

        // The module counts as off unless the flag has been stored as true.
        boolean deviceEnable = this.preferences.getBoolean("preference_bt_module_enabled", false);
        this.deviceEnabledSwitch = findViewById(R.id.a_bt_module_device_enabled);
        this.deviceEnabledSwitch.setChecked(deviceEnable);
        this.deviceEnabledSwitch.setOnCheckedChangeListener(new a_2(this, 3));

        this.deviceEnabledStatus = findViewById(R.id.a_bt_module_device_enabled_status);

        this.djControlPointRadio = findViewById(R.id.a_bt_module_dj_control_point);

        this.roadWatchRadio = findViewById(R.id.a_bt_module_road_watch_ss);
        // The second device type is never selectable on this screen.
        this.roadWatchRadio.setEnabled(false);

        // Only the stored value "RUUVI_TAG", which is also the default, checks the first radio.
        // Any other value leaves both radios as the layout declares them.
        String deviceTypeAsString = this.preferences.getString("preference_bt_module_device_type", "RUUVI_TAG");
        AppLog.logger.log(StringFormatter.concat("deviceTypeAsString: ", deviceTypeAsString), new Object[0]);
        if (deviceTypeAsString.equals("RUUVI_TAG")) {
            this.djControlPointRadio.setChecked(true);
            this.roadWatchRadio.setChecked(false);
        }

        Spinner toolbarSpinner = findViewById(R.id.a_bt_module_toolbar_spinner);
        toolbarSpinner.setEnabled(false);
        // The spinner is disabled, and its background is swapped for a new drawable built from the
        // original's constant state and tinted with gray2 using SRC_ATOP.
        final Drawable newDrawable = toolbarSpinner.getBackground().getConstantState().newDrawable();
        newDrawable.setColorFilter(getResources().getColor(R.color.gray2), PorterDuff.Mode.SRC_ATOP);
        toolbarSpinner.setBackground(newDrawable);

        // The adapter holds a single entry, so the disabled spinner always shows the RuuviTag
        // label.
        String[] listBTDevices = {getString(R.string.ruuvitag_beacon)};
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.li_bt_module_spinner, listBTDevices);
        adapter.setDropDownViewResource(R.layout.li_bt_module_spinner_item);
        toolbarSpinner.setAdapter(adapter);

        // The choose-device button is shown only while PreferenceStore reports the module enabled
        // for the helper's preferences. INVISIBLE keeps its space in the layout.
        this.chooseDeviceButton.setVisibility(!PreferenceStore.isBluetoothModuleEnabled(this.bluetoothHelper.prefs) ? View.INVISIBLE : View.VISIBLE);

        this.chooseDeviceButton.setOnClickListener(new BluetoothModuleClickListener(this,0));
        this.addNewDeviceButton.setOnClickListener(new BluetoothModuleClickListener(this,1));
        // A long press and a plain click on the buffer view are handled by separate listeners.
        readBufferView.setOnLongClickListener(new BtBufferClearListener(this));
        readBufferView.setOnClickListener(new BluetoothModuleClickListener(this,2));

        TextView textRv = findViewById(R.id.a_bt_module_description);
        textRv.setClickable(true);
        textRv.setMovementMethod(LinkMovementMethod.getInstance());
        // The description string is parsed as HTML, and LinkMovementMethod makes its links respond
        // to taps.
        textRv.setText(Html.fromHtml((String) this.getString(R.string.ruuvitag_description), Html.FROM_HTML_MODE_COMPACT));

        Handler handler = new Handler();
        // A Handler built with no arguments uses the current thread's looper, here the main
        // thread. The deferred call runs once, 1000 ms later, and also receives the handler.
        handler.postDelayed(new DeferredCall(5, this, handler), 1000L);
    }

    @Override
    public final void onDestroy() {
        // The receiver field is final and assigned at construction, so this null check always
        // passes, and unregisterReceiver matches the registerReceiver call in onCreate.
        super.onDestroy();
        if (this.preferences != null) {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceChangeListener);
        }
        if (this.stateReceiver != null) {
            // Stop listening to changes to the bluetooth status
            unregisterReceiver(this.stateReceiver);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // BLUETOOTH_SCAN, BLUETOOTH_CONNECT and BLUETOOTH_ADVERTISE are runtime permissions only
        // from API 31. Earlier versions skip the check and go straight to the enabled test at the
        // end.
        if (Build.VERSION.SDK_INT >= 31) {
            String[] permissions = {
                    // allows the app to discover nearby Bluetooth devices
                    Manifest.permission.BLUETOOTH_SCAN,
                    // allows the app to connect to paired Bluetooth devices
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
            };
            boolean permissionGranted = true;
            // The loop stops at the first permission that is not granted, since one missing
            // permission is enough to fail.
            for (String permission : permissions) {
                int checkedPermission = ContextCompat.checkSelfPermission(this, permission);
                if (checkedPermission != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }
            if(!permissionGranted) {
                AppUtils.showToast(this,getString(R.string.bluetooth_permission_not_granted));
                // commit writes the flag synchronously, so the change is stored before the method
                // returns. setChecked(false) fires the switch's change listener if the switch was
                // on.
                SharedPreferences.Editor edit = this.preferences.edit();
                edit.putBoolean("preference_bt_module_enabled", false);
                edit.commit();
                this.deviceEnabledSwitch.setChecked(false);
                return;
            }
            // This is the same start condition as the pre-31 branch: the task runs only for an
            // enabled module with a non-null helper.
            if (this.preferences.getBoolean("preference_bt_module_enabled", false) && this.bluetoothHelper != null) {
                new TrackingAsyncTask(this, 1).execute(new Void[0]);
                return;
            }
            return;
        }
        if (this.preferences.getBoolean("preference_bt_module_enabled", false) && this.bluetoothHelper != null) {
            new TrackingAsyncTask(this, 1).execute(new Void[0]);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.bluetoothHelper != null) {
            // The helper is stopped on every onStop. onStart starts a new TrackingAsyncTask when
            // the screen becomes visible again and the module is enabled.
            this.bluetoothHelper.stop();
        }
    }

    /**
     * The checks run in a fixed order and the first match wins: Bluetooth off or absent, then
     * module disabled, then a RESOLVED status, then the no-beacon and no-data cases. The adapter
     * check is skipped when the helper is null.
     */
    public final String getStatusSummary() {
        BluetoothAdapter adapter;
        if (this.bluetoothHelper != null && ((adapter = this.bluetoothHelper.adapter) == null || !adapter.isEnabled())) {
            return getString(R.string.bluetooth_disabled);
        }
        if (!this.preferences.getBoolean("preference_bt_module_enabled", false)) {
            return getString(R.string.bluetooth_extension_disabled);
        }
        String status = this.preferences.getString("preference_bt_module_status", null);
        String deviceAddress = this.preferences.getString("preference_bt_module_device_address", null);
        if (status != null && status.equals("RESOLVED")) {
            // A missing timestamp defaults to -1, which selects resolved_no_update.
            long statusTimestamp = this.preferences.getLong("preference_bt_module_status_timestamp", -1);
            if (statusTimestamp != -1) {
                Date date = new Date(statusTimestamp);
                long elapsed = new Date().getTime() - date.getTime();
                // An age above 86400000 ms, one day, shows the absolute date through Date.toString
                // instead of a relative time.
                if (elapsed > 86400000L) {
                    status = "" + date;
                } else {
                    // Each unit is the remainder within the next larger one. For example, 3725000
                    // ms gives 5 s, 2 min and 1 h, so the text is the formatted hour part followed
                    // by "2 min 5 s ago". Zero hours or minutes are left out, but seconds always
                    // appear, so 45000 ms gives "45 s ago".
                    int seconds = (int) (elapsed / 1000) % 60;
                    int minutes = (int) ((elapsed / 60000) % 60);
                    int hours = (int) ((elapsed / 3600000) % 24);
                    String str = "";
                    if (hours > 0) {
                        str = StringFormatter.formatWithUnit(hours, str, " h ");
                    }
                    if (minutes > 0) {
                        str = str + minutes + " min ";
                    }
                    status = str + seconds + " s ago";
                }
                return getString(R.string.resolved_last_update, status);
            }
            return getString(R.string.resolved_no_update);
        } else if (!TextUtils.isEmpty(status) || TextUtils.isEmpty(deviceAddress)) {
            return getString(R.string.no_beacon_selected);
        } else {
            return getString(R.string.no_data_received);
        }
    }

    /**
     * Returns "-" when no address is stored. An empty name still yields " (address)" with a
     * leading space.
     */
    public final String getSelectedDeviceLabel() {
        String deviceName = this.preferences.getString("preference_bt_module_device_name", "");
        String deviceAddress = this.preferences.getString("preference_bt_module_device_address", "");
        if (TextUtils.isEmpty(deviceAddress)) {
            return "-";
        }
        return deviceName + " (" + deviceAddress + ")";
    }
}
