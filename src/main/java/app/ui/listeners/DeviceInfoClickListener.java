/*
 * One listener class serves three controls on the device info screen, chosen by mode. Mode 0 opens
 * a dialog to edit the phone number, mode 1 copies the shown phone number to the clipboard, and
 * any other mode copies the shown IMEI. Each branch reads the current text straight from the
 * activity's views, so the prefilled or copied value is whatever the screen shows at click time.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.backup.BackupDialogClickListener;
import app.callbacks.DialogButtonListener2;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.DeviceInfoSettingsActivity;
import com.synovia.mycartracks.support.AppUtils;

/**
 * Click listener for the Device Info page.
 */
public final class DeviceInfoClickListener implements View.OnClickListener {
    public final DeviceInfoSettingsActivity activity;
    public final int mode;

    public DeviceInfoClickListener(DeviceInfoSettingsActivity deviceInfoSettingsActivity, int mode) {
        this.mode = mode;
        activity = deviceInfoSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        int id;
        int action = mode;
        DeviceInfoSettingsActivity deviceInfoSettingsActivity = activity;
        switch (action) {
            case 0:
                id = DeviceInfoSettingsActivity.NO_ACTION;
                AlertDialog.Builder builder = new AlertDialog.Builder(deviceInfoSettingsActivity);
                builder.setTitle(R.string.edit_phone_number);
                final EditText editText = new EditText(deviceInfoSettingsActivity);
                // Phone number input.
                editText.setInputType(3);
                // A displayed "-" counts as no number, so the field opens empty instead of showing
                // the dash. Any other text is prefilled as it is.
                editText.setText(!deviceInfoSettingsActivity.phoneNumberView.getText().toString().equals("-") ?
                        deviceInfoSettingsActivity.phoneNumberView.getText().toString() : "");
                // The save handler gets the same EditText, so it reads the edited value when the
                // button is pressed rather than when the dialog is built.
                builder.setPositiveButton(R.string.save,
                        new BackupDialogClickListener(2, deviceInfoSettingsActivity, editText));
                builder.setNegativeButton(android.R.string.cancel, new DialogButtonListener2(9));
                AlertDialog dialog = builder.create();
                // The padding is given in dp and converted to pixels for the device: 16 dp on the
                // left and right, 8 dp on the top and bottom.
                dialog.setView(editText, AppUtils.dpToPx(16, deviceInfoSettingsActivity),
                        AppUtils.dpToPx(8, deviceInfoSettingsActivity), AppUtils.dpToPx(16, deviceInfoSettingsActivity),
                        AppUtils.dpToPx(8, deviceInfoSettingsActivity));
                // Skips showing when the activity is finishing, because a dialog attached to a
                // window that is going away can fail to show.
                if (!deviceInfoSettingsActivity.isFinishing()) {
                    dialog.show();
                }
                return;

            case 1:
                String phoneNumber = deviceInfoSettingsActivity.phoneNumberView.getText().toString();
                ClipboardManager clipboard = (ClipboardManager)deviceInfoSettingsActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw view text, so a "-" placeholder is copied as it is. The "label"
                // string only describes the clip and is not part of the copied text.
                clipboard.setPrimaryClip(ClipData.newPlainText("label", phoneNumber));
                AppUtils.showToast(deviceInfoSettingsActivity, deviceInfoSettingsActivity.getString(R.string.copied_in_clipboard));
                return;
            default:
                String imeiNumber = deviceInfoSettingsActivity.imeiView.getText().toString();
                ClipboardManager imeiClipboard = (ClipboardManager) deviceInfoSettingsActivity.getSystemService
                        (Context.CLIPBOARD_SERVICE);
                // Same steps as the phone branch, but the text comes from the IMEI view.
                imeiClipboard.setPrimaryClip(ClipData.newPlainText("label", imeiNumber));
                AppUtils.showToast(deviceInfoSettingsActivity, deviceInfoSettingsActivity.getString(R.string.copied_in_clipboard));
        }
    }
}
