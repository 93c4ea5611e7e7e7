/*
 * Hosts the backup and restore preference screen and starts backups or restores once storage
 * permission is granted. onCreate registers a shared-preference listener that onDestroy removes,
 * adds the fragment only on a first launch, and creates the BackupManager that permission results
 * use: code 1002 opens the restore dialog and code 1001 starts a backup. The nested fragment turns
 * the backup and restore entries on or off by whether a track is recording. It checks this on
 * every resume and again whenever the recording-track key changes.
 */
package com.synovia.mycartracks.activity.backup;

import app.lambdas.StringFormatter;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.g_2;
import androidx.preference.PreferenceFragmentCompat;

import app.backup.BackupManager;
import app.backup.BackupPreferenceClickListener;
import app.backup.PermissionRequestClickListener;
import app.callbacks.DialogButtonListener2;
import app.settings.PreferenceChangeHandler;
import app.settings.SettingsBackupManager;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import compat.ApiFeatures;
import compat.FileHelper;

/**
 * The Activity for application settings.
 */
public class BackupSettingsActivity extends BaseToolbarActivity {

  /**
   * Preference store from PreferenceStore. onCreate registers prefsListener on it, and onDestroy
   * unregisters that listener from this same instance.
   */
  public SharedPreferences prefs;

  public static final int NO_FLAGS = 0;

  /**
   * Created with this activity and the ApiFeatures singleton. It stays registered from onCreate
   * until onDestroy.
   */
  public PreferenceChangeHandler prefsListener;

  /**
   * Assigned at the end of onCreate. onRequestPermissionsResult relies on it to run the backup or
   * the restore dialog.
   */
  public BackupManager syncHelper;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_backup_settings);
    setupToolbar(null, R.menu.backup_settings_menu);
    setTitle(R.string.settings_backup);
    prefs = PreferenceStore.getPreferences(getApplicationContext());
    prefsListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
    // Must be paired with the unregister in onDestroy, which uses the same prefs and listener
    // references.
    prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    if (savedInstanceState == null) {
      // Create the fragment only when the activity is created for the first time.
      // ie. not after orientation changes
      FragmentManager fragmentManager = getSupportFragmentManager();
      androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.settings_container, new BackupPreferenceFragment(), null);
      transaction.commit();
    }
    // Reads static fields, which initializes their classes.
    Object invalidEntry = FileHelper.invalidCharsPattern;
    Object settingsBackupManager = SettingsBackupManager.fileNameFormat;
    // Assigned after the fragment transaction is queued. Permission callbacks only arrive later,
    // so it is set by the time they read it.
    this.syncHelper = new BackupManager(this);
  }

  @Override
  public final void onDestroy() {
    prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    super.onDestroy();
  }

  @Override
  public final void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty grantResults array, as when the request is interrupted, goes to the denied branch.
    // Only the first permission's result decides the outcome.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Request codes other than 1001 and 1002 are granted silently with no action.
      switch (requestCode) {

        case 1002:
          syncHelper.showRestoreDialog();
          break;

        case 1001:
          syncHelper.startBackup();
          break;

        default:
      }
    } else {
      // The request code is boxed into a one-element array so the logger can fill the %s
      // placeholder.
      Object[] enumerationArgs = new Object[]{requestCode};
      AppLog.logger.debug("Permission denied for request code: %s", enumerationArgs);
      // Tells the user about the denial on top of logging it. No retry is attempted.
      AppUtils.showMessage(this, getString(R.string.permission_denied_message));
    }
  }

  @Override
  public final boolean handleMenuItem(MenuItem item) {
    int itemId = item.getItemId();
    // Only the sync-all item is handled. Returning true marks it consumed, and every other item
    // returns false so the caller can handle it.
    if (itemId == R.id.menu_synchronize_all) {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
      builder.setTitle(R.string.warning);
      int message = R.string.info_realy_sync_settings;
      builder.setMessage(message);
      int no = R.string.no;
      builder.setNegativeButton(no, new DialogButtonListener2(14));
      int yes = R.string.yes;
      builder.setPositiveButton(yes, new g_2(this, 12));
      builder.create().show();
      return true;
    }
    return false;
  }

  /**
   * resultCode is passed through to PermissionRequestClickListener together with this activity, so
   * pressing OK can request permission under that code.
   */
  public final void showStoragePermissionDialog(int resultCode) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
    int storage_permission_needed = R.string.storage_permission_needed;
    builder.setTitle(storage_permission_needed);
    int storage_permission_message = R.string.storage_permission_message;
    builder.setMessage(storage_permission_message);
    int ok = R.string.ok;
    builder.setPositiveButton(ok, new PermissionRequestClickListener(
        this, resultCode, 0));
    int cancel = R.string.cancel;
    // A null listener means Cancel only dismisses the dialog, and no permission request follows.
    builder.setNegativeButton(cancel, null);
    builder.show();
  }

  /**
   * This fragment shows the preferences for this activity.
   */
  public static class BackupPreferenceFragment
      extends PreferenceFragmentCompat
      implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // Points the preference manager at this named preferences file, so the XML-defined
      // preferences read and write that file rather than the default one.
      getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");
      int preferences = R.xml.backup_preferences;
      setPreferencesFromResource(preferences, rootKey);
    }

    @Override
    public final void onResume() {
      super.onResume();
      // Listens on the PreferenceStore instance, so recording-state changes made while the screen
      // is visible reach onSharedPreferenceChanged.
      SharedPreferences preferences = PreferenceStore.getPreferences(getContext());
      // Set up a listener whenever a key changes
      preferences.registerOnSharedPreferenceChangeListener(this);
      // Both keys must exist in backup_preferences. findPreference returns null for a missing key,
      // and setEnabled below would then throw.
      Preference backup = findPreference(getString(R.string.backup_to_sd_key));
      Preference restore = findPreference(getString(R.string.restore_from_sd_key));
      String recording_track_key = getString(R.string.recording_track_key);
      long recording = preferences.getLong(recording_track_key, -1L);
      boolean recording_track = AppUtils.isRecording(preferences);
      // Both checks must pass. For example, a stored track id of 7 gives enabled=false, so the
      // message is shown and both entries are greyed out. With -1 and no recording, both stay
      // active.
      boolean enabled = !recording_track && recording == -1;
      if (!enabled) {
        AppUtils.showMessage(R.string.unable_to_backup_while_recording, getContext());
      }
      backup.setEnabled(enabled);
      restore.setEnabled(enabled);
      // Click listeners are reinstalled on every resume. The int picks the action: 0 for backup, 1
      // for restore.
      backup.setOnPreferenceClickListener(new BackupPreferenceClickListener(this, 0));
      restore.setOnPreferenceClickListener(new BackupPreferenceClickListener(this, 1));
    }

    @Override
    public final void onPause() {
      super.onPause();
      // Unregister the listener whenever a key changes
      getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      String merge_actual = "onSharedPreferences changed ";
      String sharedPreferencesChanged = StringFormatter.concat(merge_actual, key);
      Object[] enumerationArgs = new Object[0];
      AppLog.logger.debug(sharedPreferencesChanged, enumerationArgs);
      // A null key is ignored, so only a named change to the recording key updates the entries.
      if (key != null) {
        // isAdded() guards getString and findPreference, which need the fragment to be attached to
        // its context.
        if (isAdded() && key.equals(getString(R.string.recording_track_key))) {
          String recordingRrackKey = getString(R.string.recording_track_key);
          long trackId = sharedPreferences.getLong(recordingRrackKey, -1L);
          // Here "enabled" means a track is recording. A value of -1 gives false, which enables
          // both entries with their normal summaries. Any real id disables them and shows the
          // no-backup summary.
          boolean enabled = trackId != -1L;
          Preference backup = findPreference(getString(R.string.backup_to_sd_key));
          Preference restore = findPreference(getString(R.string.restore_from_sd_key));
          backup.setEnabled(!enabled);
          restore.setEnabled(!enabled);
          int summary;
          if (enabled) {
            summary = R.string.settings_no_backup_while_recording;
          } else {
            summary = R.string.settings_backup_to_sd_summary;
          }
          // The summary variable is reused for the restore entry. Both entries get the same
          // no-backup text while recording.
          backup.setSummary(summary);
          if (enabled) {
            summary = R.string.settings_no_backup_while_recording;
          } else {
            summary = R.string.settings_restore_from_sd_summary;
          }
          restore.setSummary(summary);
        }
      }
    }
  }
}
