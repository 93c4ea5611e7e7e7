/*
 * Handles taps on the main screen's menu entries, with an integer action fixed at construction
 * choosing the entry. It shows a single-choice dialog for the auto recording mode, switches the
 * selected track category between 0 and 1 and refreshes its display, or opens the cars screen or
 * the help page. Any other action opens the account screen, going through the passcode screen
 * first when the partial lock is enabled.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity2;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.cars.CarsActivity2;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;
import com.synovia.mycartracks.support.AppUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.notifications.TaggedHolder;
import lock.PartialLockConfig;
import logging.AppLog;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity2 activity;

    public MainMenuClickListener(MainActivity2 mainActivity2, int i) {
        action = i;
        activity = mainActivity2;
    }

    @Override
    public final void onClick(View view) {
        int i = action;
        MainActivity2 mainActivity2 = activity;
        switch (i) {
            case 0/* Auto recording */:
                String str = AppUtils.getAutoRecordingAction(mainActivity2.preferences);
                Object[] arrayOfObject2 = new Object[0];
                AppLog.logger.debug("autoRecordingAction: " + str, arrayOfObject2);
                int index;
                // The stored mode maps to its dialog row: move 0, bluetooth 1, charger 2, manual
                // 3. Any other value gives -1, so the dialog opens with no row checked.
                if (str.equals("manual")) {
                    index = 3;
                } else if (str.equals("move")) {
                    index = 0;
                } else if (str.equals("charger")) {
                    index = 2;
                } else if (str.equals("bluetooth")) {
                    index = 1;
                } else {
                    index = -1;
                }

                // The order of these rows must match the index mapping above.
                CharSequence[] options = {
                        mainActivity2.getString(R.string.on_move),
                        mainActivity2.getString(R.string.on_bluetooth),
                        mainActivity2.getString(R.string.on_charger),
                        mainActivity2.getString(R.string.manual)
                };

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mainActivity2, 0);
                // The chosen row is handled by g_2, which is given this listener and the code 8.
                builder.setSingleChoiceItems(options, index, new androidx.preference.g_2(this, 8));
                builder.show();
                return;

            case 1:
                // Only ids 0 and 1 are switched. Any other stored id is left as it is, but the
                // category view is still refreshed.
                if (AppUtils.getSelectedCategoryId(mainActivity2.preferences) == 0) {
                    AppUtils.setSelectedCategoryId(1, mainActivity2.preferences);
                } else if (AppUtils.getSelectedCategoryId(mainActivity2.preferences) == 1) {
                    AppUtils.setSelectedCategoryId(0, mainActivity2.preferences);
                }
                mainActivity2.updateCategoryComponent3();
                return;
            case 2:
                Intent mCarsAct = new Intent(mainActivity2, CarsActivity2.class);
                mainActivity2.startActivity(mCarsAct);
                return;
            case 3:
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.vehicle-log.example/"));
                mainActivity2.startActivity(browse);
                return;
        }  // account
        // Actions other than 0 to 3 reach this point. With the partial lock enabled, the passcode
        // screen is started for a result with request code 1004. Otherwise the settings screen
        // opens directly with the show_only_account extra set to true.
        if (((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled()) {
            mainActivity2.startActivityForResult(new Intent(mainActivity2, PasscodeUnlockAndManageActivity.class), 1004);
        } else {
            Intent newIntent = new Intent(mainActivity2, OnlineTrackingSettingsActivity.class);
            newIntent.putExtra("show_only_account", true);
            mainActivity2.startActivity(newIntent);
        }
    }

}
