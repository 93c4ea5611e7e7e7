/*
 * Handles taps on the main screen's navigation controls. Action 0 opens the help page in a
 * browser. Action 1 opens account settings, or the passcode screen first when the partial lock is
 * enabled. Any other action moves the view pager back to page 0.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.OnlineTrackingSettingsActivity;
import com.synovia.mycartracks.activity.passcode.PasscodeUnlockAndManageActivity;

import app.notifications.TaggedHolder;
import lock.PartialLockConfig;
import logging.AppLog;

public final class MainNavClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity3 activity;

    public MainNavClickListener(MainActivity3 activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0/* help */:
                // Failing to start the viewer, such as an ActivityNotFoundException when no app
                // can open the URL, is logged as a warning instead of ending the click with a
                // crash.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://help.vehicle-log.example/")));
                } catch (Exception e) {
                    Object[] arrayOfObject1 = new Object[0];
                    AppLog.logger.warn(e, "Unable to open help URL", arrayOfObject1);
                }
                return;

            case 1/* account */:
            // The lock flag is read from the shared holder on every tap, so a change to the lock
            // applies without recreating this listener.
            if (!(((PartialLockConfig) TaggedHolder.getSharedInstance().value).isEnabled())) {
                Intent accountIntent = new Intent(activity, OnlineTrackingSettingsActivity.class);
                accountIntent.putExtra("show_only_account", true);
                activity.startActivity(accountIntent);
            } else {
                Intent unlockIntent = new Intent(activity, PasscodeUnlockAndManageActivity.class);
                activity.startActivityForResult(unlockIntent, 1004);
            }
            return;

            default: // first page
                activity.viewPager.setCurrentItem(0);
        }
    }

}
