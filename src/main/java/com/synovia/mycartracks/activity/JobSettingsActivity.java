/*
 * Hosts the job preference screen in a toolbar activity. onCreate adds JobSettingsFragment only on
 * first creation, and registers a PreferenceChangeHandler on the app preferences that onDestroy
 * removes. The fragment loads job_preferences into the "com.synovia.mycartracks" preference file
 * and attaches change listeners to the jobs-enabled and auto-logging checkboxes.
 * activateAndSyncJobs2 either activates every job, syncs them and records the activation time, or
 * deactivates every job.
 */
package com.synovia.mycartracks.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.geofence.GeofenceHelper;
import app.settings.PreferenceChangeHandler;
import sync.SyncHelperImpl;
import compat.ApiFeatures;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import logging.AppLog;

import java.util.Date;

public class JobSettingsActivity extends BaseToolbarActivity {

	// Our application preferences
	public SharedPreferences preferences;

	/**
	 * Kept in a field so the exact instance registered in onCreate can be unregistered in
	 * onDestroy. SharedPreferences holds its listeners weakly, so this reference also keeps the
	 * listener alive.
	 */
	public PreferenceChangeHandler preferenceChangeListener;

	@Override
	public final void onCreate(Bundle icicle) {
		setTheme(com.synovia.mycartracks.R.style.MainTheme);
		super.onCreate(icicle);

		setContentView(R.layout.a_jobs_settings);

		setupToolbar(null, null);
		setTitle(R.string.settings_jobs);
		// On recreation the fragment manager restores the existing fragment, so adding another
		// would stack a duplicate.
		if (icicle == null) {
			getSupportFragmentManager()
					.beginTransaction()
                    .add(R.id.settings_container, new JobSettingsFragment(), null)
					.commit();
		}
		/* initialize preference handling */
		preferences = PreferenceStore.getPreferences(getApplicationContext());
		preferenceChangeListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
		preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        ApiFeatures apiFeatures = ApiFeatures.getInstance();
        final boolean hasTTS = apiFeatures.hasTextToSpeech();
        // With text-to-speech available, volume keys control the music stream; otherwise they use
        // the default stream.
        final int streamType = hasTTS ? AudioManager.STREAM_MUSIC : AudioManager.USE_DEFAULT_STREAM_TYPE;
        setVolumeControlStream(streamType);
	}

	@Override
	public final void onDestroy() {
		preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
		super.onDestroy();
	}

	/**
	 * Activation needs both flags true. For example, jobsEnabled true with autoLogging false
	 * deactivates every job. On activation the current time in milliseconds is saved as the last
	 * jobs activation.
	 */
	public static void activateAndSyncJobs2(JobSettingsActivity activity, boolean jobsEnabled, boolean autoLoggingEnabled) {
		AppLog.logger.debug("activateAndSyncJobs()");

		AppLog.logger.debug("jobsEnabled: %s", jobsEnabled);
		AppLog.logger.debug("jobsAutoLoggingEnabled: %s", autoLoggingEnabled);

		final GeofenceHelper contextBar = new GeofenceHelper(activity);
		if (jobsEnabled && autoLoggingEnabled) {
			//Activate all jobs
			contextBar.activateAllJobs();
			SharedPreferences preferences = activity.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
			final SyncHelperImpl mixedHelper = new SyncHelperImpl(activity);
			mixedHelper.syncAllJobs(false);
			AppUtils.setLastJobsActivation(new Date().getTime(), preferences);
		} else {
			//Deactivate all jobs
			contextBar.deactivateAllJobs();
		}
	}

	public static class JobSettingsFragment extends PreferenceFragmentCompat {
		@Override
		public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// Must run before setPreferencesFromResource so the checkboxes read and write the same
			// "com.synovia.mycartracks" file the activities use.
			getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");

			setPreferencesFromResource(R.xml.job_preferences, rootKey);

			final SharedPreferences fileConfiguration = getPreferenceManager().getSharedPreferences();
			// Jobs enabled
			JobSettingsActivity jobSettingsActivity = (JobSettingsActivity) getActivity();
			final CheckBoxPreference jobsEnabledPreference = findPreference("preference_jobs_enabled");

			// Each lookup is null-checked so a key absent from the XML skips its listener instead
			// of throwing.
			if (jobsEnabledPreference != null) {
				jobsEnabledPreference.setOnPreferenceChangeListener(new JobsEnabledChangeListener(jobSettingsActivity, fileConfiguration));
			}

			final CheckBoxPreference jobsAutoLoggingPreference = findPreference("preference_jobs_auto_logging");

			if (jobsAutoLoggingPreference != null) {
				jobsAutoLoggingPreference.setOnPreferenceChangeListener(
						new JobAutoLoggingChangeListener(jobSettingsActivity, fileConfiguration));
			}
		}
	}
}
