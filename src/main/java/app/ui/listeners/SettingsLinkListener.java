/*
 * Opens a legal web page when a settings preference is clicked. Mode 0 opens the privacy policy,
 * and any other mode opens the terms and conditions. Both use an ACTION_VIEW intent started from
 * the settings fragment.
 */
package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.synovia.mycartracks.activity.SettingsActivity;

public final class SettingsLinkListener implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final SettingsActivity.SettingsFragment fragment;

    public SettingsLinkListener(SettingsActivity.SettingsFragment fragment,
                                int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Fragment fragment;
        switch(mode) {
            case 0:
                fragment = this.fragment;
                Intent privacyIntent = new Intent("android.intent.action.VIEW");
                privacyIntent.setData(Uri.parse("https://www.vehiclelog.example/privacy-policy#mobile"));
                fragment.startActivity(privacyIntent);
                break;
            default:
                fragment = this.fragment;
                Intent termsIntent = new Intent("android.intent.action.VIEW");
                termsIntent.setData(Uri.parse("https://www.vehiclelog.example/terms-and-conditions"));
                fragment.startActivity(termsIntent);
        }
        // Returning true tells the preference framework the click was handled, so no further
        // default handling runs.
        return true;
    }
}
