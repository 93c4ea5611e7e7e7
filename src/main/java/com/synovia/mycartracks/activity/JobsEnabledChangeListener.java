/*
 * Reacts to the jobs-enabled switch by activating and syncing jobs through JobSettingsActivity,
 * pairing the new value with the stored auto-logging flag.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

public final class JobsEnabledChangeListener implements Preference.OnPreferenceChangeListener {
    public final JobSettingsActivity activity;
    public final SharedPreferences preferences;

    public JobsEnabledChangeListener(JobSettingsActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AppLog.logger.debug("jobsEnabledPreference.onPreferenceChange(): %s", newValue);
        if (activity != null) {
            // The argument order matches the auto-logging listener, with auto-logging first and
            // jobs-enabled second. Only the changing flag comes from newValue, because it is not
            // yet persisted.
            JobSettingsActivity.activateAndSyncJobs2(activity,
                    AppUtils.isJobsAutoLoggingEnabled(preferences),
                    (Boolean) newValue);
        }
        return true;
    }
}
