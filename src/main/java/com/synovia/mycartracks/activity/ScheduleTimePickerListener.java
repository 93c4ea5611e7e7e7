/*
 * Opens a time picker for the schedule. The currently stored schedule time is the starting value,
 * the title comes from resources, and the picked result goes to the object built with this
 * listener and the preferences.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;

import androidx.compose.foundation.lazy.layout.m1_2;
import androidx.preference.Preference;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.TimePickerFragment;

import logging.AppLog;

public final class ScheduleTimePickerListener implements Preference.OnPreferenceClickListener {

    public final OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment;
    public final SharedPreferences preferences;

    public ScheduleTimePickerListener(OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppLog.logger.debug("schedule in time picker!");
        long time = AppUtils.getScheduleInTime(preferences);
        // The dialog is shown on the hosting activity's fragment manager under the tag
        // scheduleInTimePicker; requireActivity throws IllegalStateException if the fragment is
        // not attached.
        TimePickerFragment
                .newInstance(
                        time,
                        fragment.getString(R.string.preference_schedule_in_time_picker_title),
                        new m1_2(14, this, preferences),
                        null
                )
                .show(fragment.requireActivity().getSupportFragmentManager(), "scheduleInTimePicker");
        return true;
    }
}
