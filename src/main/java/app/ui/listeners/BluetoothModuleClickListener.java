/*
 * Handles three buttons of the Bluetooth module screen, chosen by the variant. Variant 0 builds a
 * single-choice dialog of the devices the activity has collected in seenDevices, or of the device
 * saved in preferences if none was found. On OK it passes the address and label lists to
 * DialogClickHandler. Variant 1 opens the system Bluetooth settings. Any other variant sends the
 * text of the activity's receive buffer view through an email chooser. Each click reads the
 * activity's state at that moment, so the dialog lists whatever devices were seen before the tap.
 */
package app.ui.listeners;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;


import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BTModuleActivity;

import app.permission.dialog.DialogClickHandler;
import app.callbacks.DialogButtonListener2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import formatting.LogFormatter;
import logging.AppLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;

public final class BluetoothModuleClickListener implements View.OnClickListener {
    /**
     * 0 picks the device dialog, 1 the Bluetooth settings and any other value the log email.
     */
    public final int variant;
    public final BTModuleActivity activity;

    public BluetoothModuleClickListener(BTModuleActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0: {
                HashSet<BluetoothDevice> leBluetoothDevices;
                String deviceAddress;
                BTModuleActivity activity = this.activity;
                int defaultCode = BTModuleActivity.DEFAULT_CODE;
                StringBuilder messageBuilder = new StringBuilder("showLeDevicesDialog(), leBluetoothDevices: ");
                leBluetoothDevices = activity.seenDevices;
                Integer deviceCount;
                // seenDevices may be null, and the debug line then prints null instead of a count.
                if(leBluetoothDevices != null)
                    deviceCount = leBluetoothDevices.size();
                else deviceCount = null;
                messageBuilder.append(deviceCount);
                deviceAddress = messageBuilder.toString();
                Object[] args = new Object[0];
                AppLog.logger.debug(deviceAddress, args);
                // Both lists are filled in step, so the same index gives a device's shown label
                // and its address. DialogClickHandler receives both lists.
                ArrayList deviceLabels = new ArrayList();
                ArrayList deviceAddresses = new ArrayList();
                int selectedIndex = 0;
                // -1 leaves no entry checked when the saved device is not among the found ones
                int matchedIndex = -1;
                String savedAddress = activity.preferences.getString("preference_bt_module_device_address", "");
                String savedName = activity.preferences.getString("preference_bt_module_device_name", "");
                // There are three cases. If devices were found, they are listed. If none were
                // found but an address is saved, that single saved device is offered with
                // selectedIndex left at 0, so it appears checked. If there is neither, an
                // information dialog is shown and no chooser follows.
                if (leBluetoothDevices != null && leBluetoothDevices.size() > 0) {
                    int position = 0;
                    // HashSet iteration order is unspecified, so rows can come out in a different
                    // order on each click. position counts entries as they are added, which keeps
                    // matchedIndex aligned with deviceLabels.
                    for (BluetoothDevice bd: (HashSet<BluetoothDevice>) leBluetoothDevices) {

                        deviceAddress = "bd.getAddress(): " + bd.getAddress();
                        args = new Object[0];
                        Logger logger = AppLog.logger;
                        String bdString = LogFormatter.logAndBuild(logger, deviceAddress, args, "bd.getName(): ")
                                .append(bd.getName()).toString();
                        logger.debug(bdString);

                        // A device without a name is labelled by its address, so no row is blank.
                        deviceLabels.add(TextUtils.isEmpty(bd.getName()) ? bd.getAddress() : bd.getName());
                        deviceAddresses.add(bd.getAddress());
                        // Only the address is compared with the saved one, so a device still
                        // matches if its name differs from savedName.
                        if (bd.getAddress().equals(savedAddress)) {
                            matchedIndex = position;
                        }
                        position++;
                    }
                    selectedIndex = matchedIndex;
                } else if (!TextUtils.isEmpty(savedAddress)) {
                    deviceLabels.add(TextUtils.isEmpty(savedName) ? savedAddress : savedName);
                    deviceAddresses.add(savedAddress);
                } else {
                    final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                    builder.setTitle(R.string.no_beacon_found);
                    builder.setMessage(R.string.beacon_in_range);
                    builder.setPositiveButton(R.string.ok, new DialogButtonListener2(3));
                    builder.create();
                    builder.show();
                    // matchedIndex is still -1 here, but deviceLabels is empty, so the chooser
                    // below is skipped.
                    selectedIndex = matchedIndex;
                }

                // False only in the case with no found device and no saved address, where the
                // information dialog was already shown.
                if (deviceLabels.size() > 0) {
                    final MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                    builder2.setTitle("Select beacon");

                    // The String array passes the cast to CharSequence[] because Java arrays are
                    // covariant. selectedIndex chooses which row starts checked.
                    builder2.setSingleChoiceItems((CharSequence[]) deviceLabels.toArray(new String[deviceLabels.size()]), selectedIndex, new DialogButtonListener2(5));
                    builder2.setPositiveButton(R.string.ok, new DialogClickHandler(activity, deviceAddresses, deviceLabels, 3));
                    builder2.setNegativeButton(R.string.cancel, new DialogButtonListener2(4));
                    builder2.create();
                    builder2.show();

                }
                break;
            }
            case 1: {
                BTModuleActivity activity = this.activity;
                Intent intent = new Intent();
                // This action string is the platform's Bluetooth settings action, so the system
                // Bluetooth screen opens.
                intent.setAction("android.settings.BLUETOOTH_SETTINGS");
                activity.startActivity(intent);
                break;
            }
            default: {
                BTModuleActivity activity = this.activity;
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The mail body
                // is the current text of readBufferView, taken at click time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto: "));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bluetooth Module: Rx logs");
                emailIntent.putExtra(Intent.EXTRA_TEXT, activity.readBufferView.getText());
                activity.startActivity(Intent.createChooser(emailIntent, "Send log via email."));
            }
        }
    }
}
