/*
 * Clicking the preference starts an email change confirmation through TourStartAction, which opens
 * the tour screen once the change finishes.
 */
package com.synovia.mycartracks.activity;

import androidx.preference.Preference;

public final class OnlineTrackingClickListener implements Preference.OnPreferenceClickListener {

    public final OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment;

    public OnlineTrackingClickListener(OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        new TourStartAction(this, fragment.getContext()).confirmUserEmailChange(null);
        // True marks the click as handled, so no default click handling follows.
        return true;
    }

}
