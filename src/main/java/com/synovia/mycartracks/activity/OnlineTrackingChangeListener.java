/*
 * Guards the online tracking checkbox: checking it opens a yes/no dialog warning that the track
 * will be permanently deleted, and the two button handlers set the box and the delete-track flag
 * according to the answer.
 */
package com.synovia.mycartracks.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.synovia.mycartracks.R;

public final class OnlineTrackingChangeListener implements Preference.OnPreferenceChangeListener {

    public final OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment;
    public final SharedPreferences preferences;

    public OnlineTrackingChangeListener(OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, Object newValue) {
        // Unchecking skips the dialog and leaves the delete-track flag untouched here; newValue
        // must be a Boolean or the cast fails.
        if ((Boolean) newValue) {
            OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment origin = fragment;
            new AlertDialog.Builder(origin.getContext())
                    .setMessage(origin.getString(R.string.track_will_be_permanently_deleted))
                    .setTitle(origin.getString(R.string.are_you_sure_question))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(origin.getString(R.string.yes), new ConfirmDeleteClickListener(this, preference))
                    .setNegativeButton(origin.getString(R.string.no), new CancelDeleteClickListener(this, preference))
                    .create()
                    .show();
        }
        // Returning true accepts the change at once, so the box shows checked while the dialog is
        // open. Closing the dialog without pressing a button runs neither handler and keeps that
        // state.
        return true;
    }

}
