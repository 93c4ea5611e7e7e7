/*
 * Dispatches clicks on the export/import settings screen by type: 0 exports preferences, 1 imports
 * them, 2 opens the reset dialog, and any other value creates a SyncState for the activity. Below
 * API 30, export and import pass the same permission gate as the backup screen, using request
 * codes 1003 and 1004. Export differs when no rationale is needed: instead of requesting at once,
 * it shows its own dialog whose OK button, an ExportSettingsClickListener of type 1, sends the
 * request with 1003.
 */
package app.backup;

import android.os.Build;

import androidx.preference.Preference;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.backup.ExportImportSettingsActivity;

import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import logging.AppLog;
import androidx.core.app.ActivityCompat;
import sync.SyncState;

public final class ExportImportPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final ExportImportSettingsActivity.ExportImportPreferenceFragment fragment;

    public final int type;

    public ExportImportPreferenceClickListener(ExportImportSettingsActivity.ExportImportPreferenceFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        switch (this.type) {
            case 0:
                ExportImportSettingsActivity activity = (ExportImportSettingsActivity) this.fragment.getActivity();
                // From API 30 the legacy storage permission is not checked and the export runs
                // directly.
                if (Build.VERSION.SDK_INT < 30) {
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                        AppLog.logger.debug("Permission granted, calling backupHelper.exportPreferences()");
                        activity.backupHelper.exportPreferences();
                    } else {
                        AppLog.logger.debug("Requesting WRITE_EXTERNAL_STORAGE permission");
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            activity.showStoragePermissionDialog(1003);
                        } else {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
                            builder.setTitle(R.string.storage_permission_needed);
                            // The localized message is followed by fixed English text that names
                            // the action and points to app settings for a permission denied
                            // earlier.
                            String message = activity.getString(R.string.storage_permission_message) + " export preferences. If you have previously denied this permission, you may need to enable it in the app settings.";
                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.ok, new ExportSettingsClickListener(activity, 1));
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.show();
                        }
                    }
                } else {
                    activity.backupHelper.exportPreferences();
                }

                return true;
            case 1:
                ExportImportSettingsActivity activity1 = (ExportImportSettingsActivity) this.fragment.getActivity();
                if (Build.VERSION.SDK_INT < 30) {
                    if (ContextCompat.checkSelfPermission(activity1, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                        activity1.backupHelper.importPreferences();
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity1, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        activity1.showStoragePermissionDialog(1004);
                    } else {
                        ActivityCompat.requestPermissions(activity1, new String[]{ "android.permission.WRITE_EXTERNAL_STORAGE" }, 1004);
                    }
                } else {
                    activity1.backupHelper.importPreferences();
                }

                return true;
            case 2:
                // Takes the context and the helper from the fragment rather than the activity;
                // reset goes through no permission check.
                ExportImportSettingsActivity.showResetSettingsDialog(this.fragment.getContext(), this.fragment.backupHelper);
                return true;
            default:
                // The new SyncState is not stored anywhere; the click is still reported as
                // handled.
                new SyncState(this.fragment.getActivity());
                return true;
        }
    }
}
