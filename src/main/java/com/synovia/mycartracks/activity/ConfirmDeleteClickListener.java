/*
 * Handles the positive button of the track deletion prompt by checking the preference that raised
 * it and setting the delete-track flag in the parent listener's preferences.
 */
package com.synovia.mycartracks.activity;

import android.content.DialogInterface;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.synovia.mycartracks.support.AppUtils;

public final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    public final OnlineTrackingChangeListener parentListener;
    public final Preference preference;

    public ConfirmDeleteClickListener(OnlineTrackingChangeListener parentListener, Preference preference) {
        this.parentListener = parentListener;
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((CheckBoxPreference) preference).setChecked(true);
        AppUtils.setDeleteTrackEnabled(true, parentListener.preferences);
    }
}
