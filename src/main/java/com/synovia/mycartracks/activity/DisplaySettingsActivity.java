/*
 * Hosts a preference fragment for display settings and keeps a PreferenceChangeHandler registered
 * on the store returned by PreferenceStore while the activity lives, registering it in onCreate
 * and unregistering it in onDestroy. The fragment reads its hierarchy from display_preferences and
 * can open a nested screen named by the caller's preferenceScreenKey extra.
 */
package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;

import app.settings.PreferenceChangeHandler;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;

import compat.ApiFeatures;

/**
 * An activity which will display and provide a UI to edit global
 * display-related settings.
 *
 */
public class DisplaySettingsActivity extends BaseToolbarActivity {

  public PreferenceChangeHandler preferenceChangeListener;
  public SharedPreferences prefs;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.MainTheme);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a_display_settings);
    setupToolbar(null, null);
    setTitle(R.string.settings_display);

    // On recreation the FragmentManager restores the existing fragment, so a new one is added only
    // on the first creation.
    if (savedInstanceState == null) {
      FragmentManager fm = getSupportFragmentManager();
      androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
      transaction.replace(R.id.settings_container, new DisplaySettingsFragment(),  null);
      transaction.commit();
    }

    prefs = PreferenceStore.getPreferences(getApplicationContext());
    preferenceChangeListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
    prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
  }

  @Override
  public final void onDestroy() {
    // This pairs with the registration in onCreate, so the preferences object stops holding a
    // listener tied to this destroyed activity.
    prefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    super.onDestroy();
  }

  public static class DisplaySettingsFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      // The file name must be set before the XML is inflated so each preference reads and writes
      // that named file.
      getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");

      setPreferencesFromResource(R.xml.display_preferences, rootKey);

      // Open the nested preference screen requested by the caller, if any
      Intent intent = getActivity().getIntent();
      String targetKey = intent.getStringExtra("preferenceScreenKey");

      if (targetKey != null) {
        // With the extra removed, a later call with the same intent, such as after recreation,
        // shows the root screen instead of opening the nested one again.
        intent.removeExtra("preferenceScreenKey");
        PreferenceScreen targetScreen = (PreferenceScreen) findPreference(
            targetKey);
        // An unknown key leaves the root screen in place.
        if (targetScreen != null) {
          setPreferenceScreen(targetScreen);
        }
      }
    }

  }

}
