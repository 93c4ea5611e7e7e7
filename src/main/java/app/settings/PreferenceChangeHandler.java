package app.settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import compat.ApiFeatures;

/**
 * Registered by the settings screens on the app's preferences: every change tells Android's backup
 * service that the data changed, so the settings are backed up to the user's account. Backup
 * exists from API 8 on; below it the listener does nothing.
 */
public final class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final BackupManager backupManager;

    public PreferenceChangeHandler(BackupManager backupManager) {
        this.backupManager = backupManager;
    }

    public static PreferenceChangeHandler create(Context context, ApiFeatures apiFeatures) {
        if (ApiFeatures.sdkVersion >= 8) {
            return new PreferenceChangeHandler(new BackupManager(context));
        }
        return new PreferenceChangeHandler(null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (backupManager != null) {
            backupManager.dataChanged();
        }
    }
}
