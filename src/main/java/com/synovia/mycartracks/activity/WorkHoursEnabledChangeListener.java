/*
 * Handles the work hours switch: it saves the new value through PreferenceStore and then has
 * AppUtils initialize work hours for the fragment's context.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;

public final class WorkHoursEnabledChangeListener implements Preference.OnPreferenceChangeListener {

    public final WorkHoursSettingsActivity.WorkHoursPreferenceFragment fragment;

    public WorkHoursEnabledChangeListener(WorkHoursSettingsActivity.WorkHoursPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AppLog.logger.debug("workHoursEnabledPreference.onPreferenceChange(): %s", newValue);
        Context context = fragment.getContext();
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        // The value is saved before initWorkHours because the framework persists it only after
        // this returns true. getContext returns null when the fragment is detached.
        PreferenceStore.setWorkHoursEnabled((Boolean) newValue, prefs);
        AppUtils.initWorkHours(context);
        return true;
    }
}
