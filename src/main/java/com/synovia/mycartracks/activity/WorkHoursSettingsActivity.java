/*
 * Hosts the work hours preference screen. The activity adds the preference fragment on first
 * creation and keeps a shared preferences listener registered while it lives. The fragment binds
 * to the app's named preferences file and wires the work hours switch to its change listener.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;

import compat.ApiFeatures;
import app.lambdas.StringFormatter;
import app.settings.PreferenceChangeHandler;

public class WorkHoursSettingsActivity extends BaseToolbarActivity {

    /**
     * Kept in a field so the same object can be unregistered in onDestroy; SharedPreferences holds
     * registered listeners only weakly, so this field also keeps the listener alive.
     */
    public PreferenceChangeHandler sharedPrefsListener;
    public SharedPreferences preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_work_hours_settings);
        setupToolbar(null, null);
        setTitle(R.string.work_hours);

        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.settings_container, new WorkHoursPreferenceFragment(), null);
            ft.commit();
        }

        preferences = PreferenceStore.getPreferences(getApplicationContext());
        sharedPrefsListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
        preferences.registerOnSharedPreferenceChangeListener(sharedPrefsListener);
    }

    @Override
    public final void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(sharedPrefsListener);
        super.onDestroy();
    }

    public static class WorkHoursPreferenceFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The file name must be set before the XML is inflated so the preferences read and
            // write that file.
            getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");

            setPreferencesFromResource(R.xml.work_hours_preferences, rootKey);

            // findPreference returns null if the XML lacks this key, and the cast throws if the
            // key belongs to another preference type.
            Preference trackWorkHoursEnabledPreference = (CheckBoxPreference) findPreference("preference_work_hours_enabled");
            if (trackWorkHoursEnabledPreference != null) {
                trackWorkHoursEnabledPreference.setOnPreferenceChangeListener(new WorkHoursEnabledChangeListener(this));
            }
        }
    }

}
