package androidx.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.geofence.PreferencesReset;
import app.ui.listeners.ChecklistClickListener;
import app.ui.listeners.ChecklistRefreshTask;
import app.ui.listeners.PowerSaverAlertListener;

import com.synovia.mycartracks.activity.TrackingChecklistActivity;
import com.synovia.mycartracks.activity.backup.BackupSettingsActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.AppSettingsWorker;

import logging.AppLog;

/**
 * The app's dialog button listener, one class for several dialogs; kind picks the target and what
 * the button does. Kinds 2, 5 and 11: the "Settings" button of a permission rationale (Bluetooth on
 * the auto-recording devices screen and the Bluetooth module screen, background location on the
 * tracking checklist) opens the app's page in the system settings. Kind 9: the checklist's low GPS
 * accuracy dialog's "Got it" confirms the warning. Kind 10: the checklist's vendor power saver
 * alert's "Fix it" confirms it and refreshes the checklist. Kind 12: the backup settings'
 * "synchronize settings" confirmation sends the settings to the server. Kind 13: the export/import
 * settings' reset confirmation. Other kinds (4, a "No") only close their dialog, which the dialog
 * does by itself.
 */
public final class g_2 implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public g_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
            case 5:
            case 11: {
                Context context = (Context) target;
                context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .setData(Uri.fromParts("package", context.getPackageName(), null)));
                break;
            }
            case 9: {
                TrackingChecklistActivity checklist = ((ChecklistClickListener) target).activity;
                PreferenceStore.setLowGpsAccuracyConfirmed(true, checklist.preferences);
                break;
            }
            case 10: {
                TrackingChecklistActivity checklist = ((PowerSaverAlertListener) target).activity;
                PreferenceStore.setVendorSpecificPowerSaverConfirmed(true, checklist.preferences);
                TrackingChecklistActivity.backgroundExecutor.execute(new ChecklistRefreshTask(checklist, 0));
                break;
            }
            case 12:
                BackupSettingsActivity activity = (BackupSettingsActivity) target;
                SharedPreferences preferences = PreferenceStore.getPreferences(activity);
                // Nothing is sent unless shared settings are enabled.
                if (!PreferenceStore.isSharedSettingsEnabled(preferences)) {
                    AppLog.logger.info("Shared settings not enabled, skip!");
                    return;
                }
                Data inputData = AppSettingsWorker.createSyncRequest(AppUtils.getUserEmail(preferences), false);
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AppSettingsWorker.class)
                        .setInputData(inputData)
                        .build();
                WorkManager.getInstance((Context) activity).enqueue(request);
                break;
            case 13:
                ((PreferencesReset) target).resetPreferences();
                break;
            default:
                break;
        }
    }
}
