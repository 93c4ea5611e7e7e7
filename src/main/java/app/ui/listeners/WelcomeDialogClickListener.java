/*
 * Button handler for a welcome dialog on the main activity; the mode chosen at construction
 * decides what a click does. Mode 0 records the background location approval and opens the
 * tracking checklist. Mode 1 opens this app's system details page. Any other mode starts the next
 * missing permission request. Every branch dismisses the dialog after acting.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.support.PreferenceStore;

import java.util.concurrent.ExecutorService;

import logging.AppLog;
import logging.Logger;
import androidx.core.content.ContextCompat;

public final class WelcomeDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MainActivity3 activity;

    public WelcomeDialogClickListener(MainActivity3 context, int mode) {
        this.mode = mode;
        this.activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        MainActivity3 activity = this.activity;
        switch (mode) {
            case 0:
                PreferenceStore.setBackgroundLocationApproval(activity.prefs);
                Intent intent = new Intent(activity, TrackingChecklistActivity.class);
                // Marks this launch of the checklist as coming from the welcome dialog.
                intent.putExtra("extra_opened_from_welcome_dialog", true);
                activity.startActivity(intent);
                dialogInterface.dismiss();
                return;

            case 1:
                // The package URI is built with fromParts so the settings screen opens on this
                // app's entry.
                activity.startActivity(
                        new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", activity.getPackageName(), null)));
                dialogInterface.dismiss();
                return;


            default:
                ExecutorService executorService = MainActivity3.executor;
                Object[] objArr2 = new Object[0];
                AppLog.logger.debug("requestPermissions()", objArr2);
                try {
                    // Ask for foreground location first, then background location, then activity recognition
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                        // checkSelfPermission returns 0 for granted. Once foreground location is
                        // granted, background location is asked for if still missing; once that is
                        // granted too, activity recognition is asked for.
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
                            activity.stopTrackingLauncher.launch(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"});
                        } else {
                            activity.startRecordingLauncher.launch(new String[]{"android.permission.ACTIVITY_RECOGNITION"});
                        }
                    } else {
                        // Fine and coarse are requested together, so granting either one satisfies
                        // the foreground check above on the next click.
                        activity.permissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                    }
                } catch (Exception e) {
                    Logger logger = AppLog.logger;
                    Object[] objArr3 = new Object[0];
                    logger.error(e, "Failed to check required permissions!", objArr3);
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
