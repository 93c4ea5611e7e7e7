/*
 * Handles the switch for scheduling by time and day: it logs the new value, stores it under
 * preference_schedule_in_time_and_day, and asks AppUtils to apply the schedule for the fragment's
 * context.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

import util.LogFormatter;

public final class ScheduleInTimeAndDayListener implements Preference.OnPreferenceChangeListener {

    public final OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment;
    public final SharedPreferences preferences;

    public ScheduleInTimeAndDayListener(OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AppLog.logger.debug("scheduleInTimeAndDay.onPreferenceChange(): " + newValue);
        boolean elementAt = (Boolean) newValue;
        AppLog.logger.debug(LogFormatter.concat("setting schedule in time and day: ", elementAt));
        // The value is written before the update call because the framework persists it only after
        // this method returns true. Any read of that key during the update would otherwise still
        // find the old setting.
        LogFormatter.putBoolean(preferences, "preference_schedule_in_time_and_day", elementAt);
        AppUtils.updateScheduleInTimeAndDay(fragment.getContext());
        return true;
    }
}
