/*
 * Hosts the export, import and reset settings screen and passes the results of file pickers and
 * permission requests to a PreferencesReset helper. Result codes 4003 and 1003 write preferences
 * from the returned Intent. Codes 4002 and 1004 read preferences from its Uri. Permission codes
 * 1003 and 1004 start an export or an import. The nested fragment builds its own helper and wires
 * four preference entries to one click-listener class, told apart by an index.
 */
package com.synovia.mycartracks.activity.backup;

import app.lambdas.StringFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.g_2;
import androidx.preference.PreferenceFragmentCompat;

import app.backup.BackupManager;
import app.backup.ExportImportPreferenceClickListener;
import app.backup.ExportSettingsClickListener;
import app.backup.PermissionRequestClickListener;
import app.callbacks.DialogButtonListener2;
import app.geofence.PreferencesReset;
import app.settings.PreferenceChangeHandler;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import compat.ApiFeatures;

/**
 * The Activity for application settings.
 */
public class ExportImportSettingsActivity extends BaseToolbarActivity {

  /**
   * Set in onCreate from PreferenceStore. It is also passed to the PreferencesReset helper.
   */
  public SharedPreferences prefs;

  public static final int NO_FLAGS = 0;

  /**
   * Registered in onCreate and unregistered in onDestroy on the same prefs instance.
   */
  public PreferenceChangeHandler prefsListener;

  /**
   * Created in onCreate. onActivityResult and onRequestPermissionsResult call it, so it must be
   * set before either callback fires.
   */
  public PreferencesReset backupHelper;


  /**
   * Static, so it needs only a Context and a helper rather than this activity instance. The
   * positive button receives the helper passed in.
   */
  public static void showResetSettingsDialog(
      Context context, PreferencesReset backupHelper
  ) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
        context, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
    builder.setTitle(R.string.warning);
    int message = R.string.info_realy_reset_settings;
    builder.setMessage(message);
    int no = R.string.no;
    builder.setNegativeButton(no, new DialogButtonListener2(16));
    int yes = R.string.yes;
    builder.setPositiveButton(yes, new g_2(backupHelper, 13));
    builder.create().show();
  }

  /**
   * The same flow as the backup screen's permission dialog, except the
   * PermissionRequestClickListener is built with mode 1 instead of 0.
   */
  public final void showStoragePermissionDialog(int resultCode) {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
    int storage_permission_needed = R.string.storage_permission_needed;
    builder.setTitle(storage_permission_needed);
    int storage_permission_message = R.string.storage_permission_message;
    builder.setMessage(storage_permission_message);
    int ok = R.string.ok;
    builder.setPositiveButton(ok, new PermissionRequestClickListener(
        this, resultCode, 1));
    int cancel = R.string.cancel;
    builder.setNegativeButton(cancel, null);
    builder.show();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results and results with no Intent are ignored entirely.
    if (resultCode == Activity.RESULT_OK && data != null) {
      // Two code pairs share handlers: 4003 and 1003 write, and 4002 and 1004 read. Writing is
      // given the whole Intent, while reading is given only its Uri.
      if (requestCode == 4003) {
        backupHelper.writePreferences(data);
      } else if (requestCode == 4002) {
        Uri uri = data.getData();
        // A result without a Uri is skipped, so readPreferences never receives null.
        if (uri != null) {
          backupHelper.readPreferences(uri);
        }
      } else if (requestCode == 1003) {
        backupHelper.writePreferences(data);
      } else if (requestCode == 1004) {
        Uri uri = data.getData();
        if (uri != null) {
          backupHelper.readPreferences(uri);
        }
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a_export_import_settings);
    setupToolbar(null, R.menu.export_import_settings_menu);
    setTitle(R.string.settings_export_import);
    // The fragment is added only on a first launch. After recreation the FragmentManager restores
    // the existing one.
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.settings_container, new ExportImportPreferenceFragment(), null);
      transaction.commit();
    }
    this.prefs = PreferenceStore.getPreferences(getApplicationContext());
    this.prefsListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
    prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    // Rebuilt on every onCreate, including recreation, so callbacks after a rotation use a helper
    // bound to the current activity.
    this.backupHelper = new PreferencesReset(this, prefs);
    new BackupManager(this);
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
    // Only the first grant result is checked. An empty array counts as denied.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {

        case 1003:
          Object[] args2 = new Object[0];
          AppLog.logger.debug(
              "Permission granted in onRequestPermissionsResult, calling backupHelper.exportPreferences()",
              args2);
          backupHelper.exportPreferences();
          break;

        case 1004:
          backupHelper.importPreferences();
          break;

        default:
      }
    } else {
      Object[] args = new Object[0];
      // A denial is only logged here, with no message to the user.
      AppLog.logger.info("Permission denied in onRequestPermissionsResult",
          args);
    }
  }

  @Override
  public final boolean handleMenuItem(MenuItem item) {
    int itemId = item.getItemId();
    // Only the sync-all item is handled. Yes runs ExportSettingsClickListener with mode 0 for this
    // activity.
    if (itemId == R.id.menu_synchronize_all) {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Material3Expressive_MaterialAlertDialog);
      builder.setTitle(R.string.warning);
      int info_realy_sync_settings = R.string.info_realy_sync_settings;
      builder.setMessage(info_realy_sync_settings);
      int no = R.string.no;
      DialogButtonListener2 cancelDialogListener = new DialogButtonListener2(15);
      builder.setNegativeButton(no, cancelDialogListener);
      int yes = R.string.yes;
      ExportSettingsClickListener exportSettingsClickListener = new ExportSettingsClickListener(
          this, 0);
      builder.setPositiveButton(yes, exportSettingsClickListener);
      builder.create().show();
      return true;
    }
    return false;
  }

  /**
   * This fragment shows the preferences for this activity.
   */
  public static class ExportImportPreferenceFragment
      extends PreferenceFragmentCompat
      implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * This is the fragment's own helper, separate from the activity's. Its click listeners reach
     * the helper through this fragment.
     */
    public PreferencesReset backupHelper;

    /**
     * Kept as a field so that onDestroy can unregister from the same instance it registered on.
     */
    public SharedPreferences preferences;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // Makes the XML preferences read and write the named file instead of the default preferences
      // file.
      getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");
      int preferences = R.xml.export_import_preferences;
      setPreferencesFromResource(preferences, rootKey);
      Context context = getContext();
      this.preferences = PreferenceStore.getPreferences(context);
      Activity activity = getActivity();
      // Needs the hosting Activity, which exists by the time onCreatePreferences runs.
      this.backupHelper = new PreferencesReset(activity, this.preferences);
      // Registered here and removed in onDestroy, so the fragment listens for its whole lifetime
      // and not just while resumed.
      this.preferences.registerOnSharedPreferenceChangeListener(this);
      String preference_export_settings = "preference_export_settings";
      // These keys are hard-coded and must match export_import_preferences. A missing key makes
      // findPreference return null, and setting its listener would throw.
      Preference exportSettings = findPreference(preference_export_settings);
      Preference importSettings = findPreference("preference_import_settings");
      Preference resetSettings = findPreference("preference_reset_settings");
      // The index picks the action: 0 for export, 1 for import, 2 for reset, and 3 for exporting
      // all tracks.
      exportSettings.setOnPreferenceClickListener(
          new ExportImportPreferenceClickListener(this, 0));
      importSettings.setOnPreferenceClickListener(
          new ExportImportPreferenceClickListener(this, 1));
      resetSettings.setOnPreferenceClickListener(
          new ExportImportPreferenceClickListener(this, 2));
      String preference_export_all_tracks = "preference_export_all_tracks";
      Preference exportTracks = findPreference(preference_export_all_tracks);
      exportTracks.setOnPreferenceClickListener(new ExportImportPreferenceClickListener(this, 3));
    }

    @Override
    public final void onDestroy() {
      preferences.unregisterOnSharedPreferenceChangeListener(this);
      super.onDestroy();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      String onSharedPreferences_changed = "onSharedPreferences changed ";
      // Changes are only logged. No preference state is updated here.
      String sharedPreferencesChanged = StringFormatter.concat(onSharedPreferences_changed, key);
      Object[] enumerationArgs = new Object[0];
      AppLog.logger.debug(sharedPreferencesChanged, enumerationArgs);
    }
  }
}
