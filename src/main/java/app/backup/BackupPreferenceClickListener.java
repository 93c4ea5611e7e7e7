/*
 * Handles the backup and restore preference clicks: type 0 starts a backup and any other type
 * opens the restore dialog, both through the activity's syncHelper. Below API 30 each first needs
 * WRITE_EXTERNAL_STORAGE. When that permission is missing, the click either shows the activity's
 * rationale dialog or requests the permission directly, tagging the request with 1001 for backup
 * or 1002 for restore so the result can be tied back to the action. From API 30 the check is
 * skipped.
 */
package app.backup;

import android.os.Build;

import androidx.preference.Preference;

import com.synovia.mycartracks.activity.backup.BackupSettingsActivity;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public final class BackupPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final BackupSettingsActivity.BackupPreferenceFragment fragment;

    public final int type;

    public BackupPreferenceClickListener(BackupSettingsActivity.BackupPreferenceFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        switch (this.type) {
            case 0:
                BackupSettingsActivity activity1 = (BackupSettingsActivity) this.fragment.getActivity();
                if (Build.VERSION.SDK_INT < 30) {
                    // 0 is PackageManager.PERMISSION_GRANTED.
                    if (ContextCompat.checkSelfPermission(activity1, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                        activity1.syncHelper.startBackup();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity1, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        activity1.showStoragePermissionDialog(1001);
                    } else {
                        ActivityCompat.requestPermissions(activity1, new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" }, 1001);
                    }
                } else {
                    activity1.syncHelper.startBackup();
                }

                // Returning true marks the click as handled, including when only a permission
                // request was made.
                return true;
            default:
                BackupSettingsActivity activity = (BackupSettingsActivity) this.fragment.getActivity();
                if (Build.VERSION.SDK_INT < 30) {
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                        activity.syncHelper.showRestoreDialog();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        activity.showStoragePermissionDialog(1002);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" }, 1002);
                    }
                } else {
                    activity.syncHelper.showRestoreDialog();
                }

                return true;
        }
    }
}
