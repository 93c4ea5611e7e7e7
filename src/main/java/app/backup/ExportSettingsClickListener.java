/*
 * Handles two dialog buttons on the export/import screen. Type 0 queues a one-time
 * AppSettingsWorker sync built from the stored user email, but only when shared settings are
 * enabled in the app's private preferences; otherwise it logs and returns. Any other type requests
 * WRITE_EXTERNAL_STORAGE with code 1003, the export code used by
 * ExportImportPreferenceClickListener.
 */
package app.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.synovia.mycartracks.activity.backup.ExportImportSettingsActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.AppSettingsWorker;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import logging.AppLog;
import androidx.core.app.ActivityCompat;

public final class ExportSettingsClickListener implements DialogInterface.OnClickListener {
    public final ExportImportSettingsActivity activity;

    public final int type;

    public ExportSettingsClickListener(ExportImportSettingsActivity activity, int index) {
        this.type = index;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                SharedPreferences preferences = this.activity.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
                boolean isSyncEnabled = PreferenceStore.isSharedSettingsEnabled(preferences);
                if (!isSyncEnabled) {
                    AppLog.logger.info("Shared settings not enabled, skip!");
                    return;
                }

                Data inputData = AppSettingsWorker.createSyncRequest(AppUtils.getUserEmail(preferences), false);
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppSettingsWorker.class);
                builder.setInputData(inputData);
                WorkRequest request = (WorkRequest) builder.build();
                // enqueue returns without waiting; WorkManager runs the request apart from the
                // dialog and the activity.
                WorkManager.getInstance(this.activity).enqueue(request);
                break;
            default:
                String[] permissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };
                ActivityCompat.requestPermissions(this.activity, permissions, 1003);
                break;
        }
    }
}
