/*
 * Reacts to the jobs auto-logging switch by activating and syncing jobs through
 * JobSettingsActivity, pairing the new auto-logging value with the jobs-enabled flag already
 * stored.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;

import androidx.preference.Preference;

import com.synovia.mycartracks.support.AppUtils;

import logging.AppLog;

public final class JobAutoLoggingChangeListener implements Preference.OnPreferenceChangeListener {
    public final JobSettingsActivity activity;
    public final SharedPreferences preferences;

    public JobAutoLoggingChangeListener(JobSettingsActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AppLog.logger.debug("jobsAutoLoggingEnabledPreference.onPreferenceChange(): %s", newValue);
        if (activity != null) {
            // The new value comes from the argument because the framework saves it only after this
            // returns true; the unchanged jobs flag is read from storage. With a null activity
            // nothing is synced, but the change is still accepted.
            JobSettingsActivity.activateAndSyncJobs2(activity,
                    (Boolean) newValue,
                    AppUtils.isJobsEnabled(preferences));
        }
        return true;
    }
}
