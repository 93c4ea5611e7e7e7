package app.geofence;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.ChoiceClickListener;
import com.synovia.mycartracks.component.DialogActionListener;
import com.synovia.mycartracks.support.AppUtils;

import app.backup.ExportPreferencesRunnable;
import app.settings.PreferencesBackup;
import app.settings.SettingsBackupManager;

import compat.FileHelper;

import logging.AppLog;

import java.io.InputStream;
import java.util.Date;

/**
 * Export and import of the settings for ExportImportSettingsActivity. The user picks the file
 * (request 4003 to write, 4002 to read); the activity's onActivityResult hands the result back to
 * writePreferences or readPreferences, which do the work off the UI thread through
 * SettingsBackupManager.
 */
public final class PreferencesReset {

    public final Activity host;
    public final SharedPreferences preferences;
    public final SettingsBackupManager backupManager;

    public PreferencesReset(Activity activity, SharedPreferences preferences) {
        this.host = activity;
        this.preferences = preferences;
        this.backupManager = new SettingsBackupManager(activity, new FileHelper(activity), preferences);
    }

    /**
     * Asks where to write the settings file; the name proposed is a timestamped settings JSON.
     */
    public final void exportPreferences() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_TITLE, SettingsBackupManager.fileNameFormat.format(new Date()));
        host.startActivityForResult(intent, 4003);
    }

    /**
     * Warns that an import overwrites the settings; on yes DialogActionListener (mode 4) asks for
     * the settings file to read (request 4002).
     */
    public final void importPreferences() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(host, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.restore_overwrites_warning);
        builder.setPositiveButton(R.string.yes, new DialogActionListener(this, 4));
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Writes the settings to the document the user chose.
     */
    public final void writePreferences(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            AppUtils.showMessage(R.string.io_write_failed, host);
            return;
        }
        new Thread(new ExportPreferencesRunnable(this, uri, 0)).start();
    }

    /**
     * After a successful export the user may share the file.
     */
    public final void finishExport(Uri uri) {
        if (host.isFinishing()) {
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(host, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
        builder.setTitle(R.string.export_done);
        builder.setMessage(R.string.share_settings_subject);
        builder.setPositiveButton(R.string.share_link, new ChoiceClickListener(2, this, uri));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Reads the settings from the chosen document. The restore waits for recording to stop, so it
     * runs on its own thread. A file that is not a settings export is refused with the read-failed
     * message.
     */
    public final void readPreferences(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int message;
                int level;
                try {
                    InputStream inputStream = host.getContentResolver().openInputStream(uri);
                    backupManager.restore(inputStream);
                    message = R.string.io_read_finished;
                    level = 2;
                } catch (Exception e) {
                    AppLog.logger.error(e, "Failed to import preferences from file!");
                    message = R.string.io_read_failed;
                    level = 1;
                }
                final String text = host.getString(message);
                final int messageLevel = level;
                // Toasts are shown from the UI thread.
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessage(messageLevel, host, text);
                    }
                });
            }
        }).start();
    }

    /**
     * Puts the exported settings back to their defaults: the keys an export holds are removed,
     * and recording, work hours and sync schedules are refreshed as after an import.
     */
    public final void resetPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : PreferencesBackup.preferenceKeys) {
            editor.remove(key);
        }
        editor.commit();
        AppUtils.onSettingsRestored(host);
    }
}
