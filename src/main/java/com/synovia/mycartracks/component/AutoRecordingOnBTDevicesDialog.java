/*
 * An activity that lets the user choose, from the phone's paired Bluetooth devices, which ones are
 * stored in private shared preferences as a comma-separated list of addresses. On create it reads
 * the current value through AppUtils.getBluetoothDevices, lists the bonded devices in a
 * multi-choice dialog with each one pre-checked when its address occurs in that value, and on OK
 * writes the checked addresses back. With no adapter the activity finishes at once; with no bonded
 * devices it instead offers to open the system Bluetooth settings. The outer class only carries
 * the activity, the preferences and the finishWhenDone flag that every listener reads.
 */
package com.synovia.mycartracks.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Dialog showing a selector of bluetooth devices paired with the phone.
 * 
 *
 */
public final class AutoRecordingOnBTDevicesDialog {
    
    /**
     * Host activity; the listeners use it to start intents and to finish once a dialog closes.
     */
    Activity activity;
    /**
     * Set true by the Activity constructor, so every button and cancel listener finishes the
     * activity; the no-arg constructor leaves it false.
     */
    boolean finishWhenDone;
    /**
     * Private preferences file opened by the Activity constructor; it stays null when the no-arg
     * constructor is used.
     */
    SharedPreferences preferences;
    
    /** Main activity to start the dialog.
     * 
     */
    public static class AutoRecordingOnBTDevicesActivity extends
            Activity {
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            final AutoRecordingOnBTDevicesDialog dialog = 
                    new AutoRecordingOnBTDevicesDialog(this);
            
            // Read before the adapter check; a null value leaves every device unchecked below.
            String preference_selected_bt_devices = 
                    AppUtils.getBluetoothDevices(dialog.preferences);

            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // The device has no Bluetooth adapter, so the activity closes without showing any
            // dialog.
            if (btAdapter == null) {
                finish();
                return;
            }
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            List<BluetoothDeviceItem> btDeviceItems = new ArrayList<BluetoothDeviceItem>();

            if (pairedDevices == null || pairedDevices.size() == 0) {
                // no devices were found, we show the dialog with button to the bluetooth settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.activity);
                builder.setMessage(dialog.activity.getString(R.string.selected_bt_devices_dailog_info));
                builder.setTitle(dialog.activity.getString(R.string.continue_question));

                builder.setPositiveButton(dialog.activity.getString(R.string.yes), 
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Opens the system Bluetooth settings so the user can pair a device first.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        dialog.activity.startActivity(intent);

                        dialogInterface.dismiss();
                        if (dialog.finishWhenDone) {
                            dialog.activity.finish();
                        }
                    }
                });

                builder.setNegativeButton(dialog.activity.getString(R.string.no), 
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Do nothing but close the dialog
                        dialogInterface.dismiss();
                        if (dialog.finishWhenDone) {
                            dialog.activity.finish();
                        }
                    }
                });
                // A back press or outside touch runs no button listener, so the finish has to be
                // repeated here or the empty activity would stay open.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        if (dialog.finishWhenDone) {
                            dialog.activity.finish();
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Returning here keeps the multi-choice dialog from being built with no items.
                return;
            }

            // adding all devices to btDeviceItems
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                final String name = bluetoothDevice.getName();
                final String address = bluetoothDevice.getAddress();
                // The dialog.new syntax is needed because BluetoothDeviceItem is an inner class
                // bound to an outer instance; list order follows the set's iteration order.
                btDeviceItems.add(dialog.new BluetoothDeviceItem(name, address));
            }

            // Index i of checkedItems and deviceNames matches index i of btDeviceItems; the same
            // array is later mutated by the multi-choice listener and read by the OK listener.
            final boolean[] checkedItems = new boolean[btDeviceItems.size()];
            String[] deviceNames = new String[btDeviceItems.size()];
            for (int i = 0; i < btDeviceItems.size(); i++) {
                deviceNames[i] = btDeviceItems.get(i).name;
                // This is a substring test on the whole stored string, not a split on commas, so
                // an address matches wherever it appears in the joined value.
                if (preference_selected_bt_devices == null ||
                        !preference_selected_bt_devices.contains(
                                btDeviceItems.get(i).address)) {
                    checkedItems[i] = false;
                } else {
                    checkedItems[i] = true;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.activity);
            builder.setTitle(R.string.preference_selected_bt_devices_title);
            // A final alias, so the anonymous OK listener can capture the list.
            final List<BluetoothDeviceItem> btDeviceItemsRef = btDeviceItems;
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Checked items are collected in list order, which becomes the order of the
                    // stored addresses.
                    List<BluetoothDeviceItem> selectedDevices = new ArrayList<BluetoothDeviceItem>();
                    for (int i = 0; i < btDeviceItemsRef.size(); i++) {
                        boolean boolean1 = checkedItems[i];
                        if (boolean1) {
                            selectedDevices.add(btDeviceItemsRef.get(i));
                        }
                    }

                    // comma separated addresses of the selected devices
                    StringBuilder result = new StringBuilder();
                    // A comma is appended only between entries: three selections give "a1,a2,a3",
                    // and one gives "a1" with no trailing comma.
                    for (int j = 0; j < selectedDevices.size(); j++) {
                        result.append(selectedDevices.get(j).address);
                        if (j != selectedDevices.size() - 1) {
                            result.append(",");
                        }
                    }
                    // With nothing checked this is an empty string, which still overwrites the
                    // previous selection; commit writes synchronously before the dialog is
                    // dismissed.
                    String devicesString = result.toString();

                    // update preference
                    dialog.preferences.edit().putString(
                            "preference_selected_bt_devices", devicesString).commit();
                    // Close the dialog

                    dialogInterface.dismiss();
                    if (dialog.finishWhenDone) {
                        dialog.activity.finish();
                    }
                }
            });

            // Cancel leaves the stored preference untouched; the toggles in checkedItems are
            // dropped with the activity.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                    // Do nothing but close the dialog
                    dialogInterface.dismiss();
                    if (dialog.finishWhenDone) {
                        dialog.activity.finish();
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (dialog.finishWhenDone) {
                        dialog.activity.finish();
                    }
                }
            });
            // checkedItems supplies the initial checks, and the listener keeps the array in step
            // so OK reads the final state.
            builder.setMultiChoiceItems(deviceNames, checkedItems,
                    new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                            // "which" is the row index, the same index used for btDeviceItemsRef
                            // in the OK listener.
                            checkedItems[which] = isChecked;
                        }
                    });
            AlertDialog alertDialog1 = builder.create();
            alertDialog1.show();
        }
    }
    
    /**
     * Leaves activity and preferences null and finishWhenDone false; onCreate uses only the
     * Activity constructor.
     */
    public AutoRecordingOnBTDevicesDialog() {
        
    }
    
    /** Creates the dialog.
     * 
     * @param activity Activity creating the dialog. 
     */
    public AutoRecordingOnBTDevicesDialog(Activity activity) {
        this.activity = activity;
        this.finishWhenDone = true;
        // All reads and writes go through this one private preferences file.
        this.preferences = activity.getSharedPreferences(
                "com.synovia.mycartracks", 
                Activity.MODE_PRIVATE);
    }
    
    /** Class holding the name and address of a paired Bluetooth device. */
    final class BluetoothDeviceItem {
        
        /** Constructor.
         * 
         * @param deviceName Name of the device.
         * @param deviceAddress Address of a device.
         */
        public BluetoothDeviceItem(String deviceName, String deviceAddress) {
            this.name = deviceName;
            this.address = deviceAddress;
        }
        
        @Override
        public final String toString() {
            // Only for debugging; the dialog rows come from the name field, not from this text.
            return "BluetoothDeviceItem [name=" + name + ", address=" + address + "]";
        }

        /** Address of the device. */
        String address;
        /** Name of the device. **/
        String name;
    }

}
