/*
 * Toolbar screen that shows PasscodePreferencesFragment in its settings container. The fragment is
 * looked up by the tag "passcode-fragment". A new one, with "should-inflate" set to true, is
 * created only when none is found. After recreation the fragment the manager restored is therefore
 * reused instead of a second copy being added.
 */
package com.synovia.mycartracks.activity.passcode;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.PasscodePreferencesFragment;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.BaseToolbarActivity;

/**
 * Activity for changing passcode settings.
 * <p>
 * We host here the {@link PasscodePreferencesFragment}.
 */
public class PasscodeSettingsActivity extends BaseToolbarActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and views are
        // built.
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_passcode_settings);
        setupToolbar(null, null);
        setTitle(R.string.passcode_lock);
        // Display the fragment as the main content.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("passcode-fragment");
        if (fragment == null) {
            fragment = new PasscodePreferencesFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("should-inflate", true);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.settings_container, fragment, "passcode-fragment");
            transaction.commit();
        }
    }

}
