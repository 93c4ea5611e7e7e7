package com.synovia.mycartracks.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.ui.listeners.SettingsLinkListener;

import com.synovia.mycartracks.R;

/**
 * The settings hub. It lists the settings screens, each entry opening its screen through the
 * intent it carries in settings_preferences.xml, and the links to the privacy policy and the
 * terms and conditions. MainActivity3 opens it from the more-menu, through the passcode screen
 * (request code 1003) when a passcode is set.
 */
public class SettingsActivity extends BaseToolbarActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the toolbar and window are built with it.
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_settings);
        setupToolbar(null, null);
        setTitle(R.string.settings);

        // The fragment manager restores the fragment after recreation, so it is added only once.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.settings_container, new SettingsFragment(), null);
            transaction.commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");
            setPreferencesFromResource(R.xml.settings_preferences, rootKey);

            // Mode 0 opens the privacy policy, mode 1 the terms and conditions.
            Preference privacy = findPreference("preference_privacy_policy");
            if (privacy != null) {
                privacy.setOnPreferenceClickListener(new SettingsLinkListener(this, 0));
            }
            Preference terms = findPreference("preference_terms_and_conditions");
            if (terms != null) {
                terms.setOnPreferenceClickListener(new SettingsLinkListener(this, 1));
            }
        }
    }
}
