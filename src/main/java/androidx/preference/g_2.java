package androidx.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.geofence.PreferencesReset;

import com.synovia.mycartracks.activity.backup.BackupSettingsActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.AppSettingsWorker;

import logging.AppLog;

/**
 * The app's dialog button listener, one class for several dialogs; kind picks the target and what
 * the button does. Kind 12: the backup settings' "synchronize settings" confirmation sends the
 * settings to the server. Kind 13: the export/import settings' reset confirmation.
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
