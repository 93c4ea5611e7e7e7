/*
 * Handles dialog taps through one listener: its int type picks the action, and its two Object
 * fields are cast to suit that type. Type 0 answers the restore confirmation. With a single backup
 * date it restores at once; otherwise it builds a picker whose items are the formatted dates and
 * whose listener is a type 1 copy holding the same array, so a tapped index maps back to its date.
 * Any other type saves a phone number typed into an EditText and refreshes the device info views
 * of a DeviceInfoSettingsActivity.
 */
package app.backup;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;


import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.DeviceInfoSettingsActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.lambdas.StringFormatter;
import logging.AppLog;

import java.util.Date;

public final class BackupDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Cast according to type: a BackupManager for types 0 and 1, and a DeviceInfoSettingsActivity
     * otherwise, with second being a Date[] or an EditText to match. A wrong pairing fails with
     * ClassCastException inside onClick.
     */
    public final Object first;

    public final Object second;

    public final int type;

    public BackupDialogClickListener(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                BackupManager manager = (BackupManager) this.first;
                Date[] dateList = (Date[]) this.second;
                if (dateList.length == 1) {
                    manager.restoreBackup(dateList[0]);
                } else {
                    // Labels are built in the same order as dateList, so item i of the picker is
                    // dateList[i]. With three dates, tapping the second gives which = 1 and
                    // restores dateList[1].
                    String[] dates = new String[dateList.length];
                    for (int i = 0; i < dateList.length; i++) {
                        dates[i] = BackupManager.dateFormat.format(dateList[i]);
                    }

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(manager.activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.select_backup_to_restore);
                    BackupDialogClickListener listener = new BackupDialogClickListener(1, manager, dateList);
                    builder.setItems(dates, listener);
                    builder.create().show();
                }
                break;
            case 1:
                ((BackupManager) this.first).restoreBackup(((Date[]) this.second)[which]);
                break;
            default:
                String phoneNumber = ((EditText) this.second).getText().toString();
                DeviceInfoSettingsActivity activity = (DeviceInfoSettingsActivity) this.first;
                AppLog.logger.debug(StringFormatter.concat("setting device phone number: ", phoneNumber));
                // commit() writes synchronously, and the value is read back from the same
                // preferences below, so the phone number view shows what was just stored.
                activity.prefs.edit().putString("preference_device_phone_number", phoneNumber).commit();
                activity.modelNumberView.setText(Build.MANUFACTURER.toUpperCase() + " - " + Build.MODEL.toUpperCase());
                String imei = null;
                if (!TextUtils.isEmpty(imei)) {
                    activity.imeiView.setText(imei);
                    activity.imeiView.setEnabled(true);
                } else {
                    activity.imeiView.setText("-");
                    activity.imeiView.setEnabled(false);
                }

                String devicePhoneNumber = null;
                if (TextUtils.isEmpty(imei)) {
                    activity.phoneNumberEditButton.setVisibility(View.VISIBLE);
                    devicePhoneNumber = activity.prefs.getString("preference_device_phone_number", null);
                    AppLog.logger.debug(StringFormatter.concat("devicePhoneNumber: ", devicePhoneNumber));
                } else {
                    activity.phoneNumberEditButton.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(devicePhoneNumber)) {
                    activity.phoneNumberView.setText(devicePhoneNumber);
                    activity.phoneNumberCopyButton.setEnabled(true);
                } else {
                    activity.phoneNumberView.setText("-");
                    activity.phoneNumberCopyButton.setEnabled(false);
                }
        }
    }
}
