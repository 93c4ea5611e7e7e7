/*
 * Hosts the automatic-category settings screen. The activity inflates its layout and toolbar, adds
 * SettingsFragment only on a fresh start, and keeps a PreferenceChangeHandler registered on the
 * app preference store from onCreate until onDestroy. The fragment loads category_preferences into
 * the "com.synovia.mycartracks" file and listens for changes only while resumed. It reschedules
 * the unreviewed-tracks summary workers on each resume and after relevant keys change.
 */
package com.synovia.mycartracks.activity;

import compat.ApiFeatures;
import app.settings.PreferenceChangeHandler;
import app.lambdas.StringFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.support.PreferenceStore;
import com.synovia.mycartracks.worker.UnreviewedTracksSummaryNotificationWorker;

public class CategorySettingsActivity extends BaseToolbarActivity {

    public PreferenceChangeHandler preferenceListener;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_recording_settings2);

        this.setupToolbar(this.getString(R.string.auto_category_title), null);

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // when there is no saved state.
        if(savedInstanceState == null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings_container, new CategorySettingsActivity.SettingsFragment(), (String)null);
            transaction.commit();
        }

        this.prefs = PreferenceStore.getPreferences(this.getApplicationContext());
        this.preferenceListener = PreferenceChangeHandler.create(this, ApiFeatures.getInstance());
        // This registration is paired with the unregister call in onDestroy, so the handler is not
        // left on the preferences after the activity goes.
        this.prefs.registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    @Override
    public final void onDestroy() {
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        super.onDestroy();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        public SharedPreferences prefs;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String key) {
            // The file name is set before the XML is loaded, so the inflated preferences read and
            // write that file.
            getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");
            this.setPreferencesFromResource(R.xml.category_preferences, key);
            this.prefs = getPreferenceManager().getSharedPreferences();
        }

        /**
         * prefs is null until onCreatePreferences has run, so both lifecycle methods check it
         * first.
         */
        @Override
        public final void onPause() {
            SharedPreferences preferences = this.prefs;
            if(preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(this);
            }

            super.onPause();
        }

        @Override
        public final void onResume() {
            super.onResume();
            SharedPreferences preferences = this.prefs;

            if(preferences != null) {
                preferences.registerOnSharedPreferenceChangeListener(this);
                Context context = this.getContext();
                if(context != null) {
                    // Workers are rescheduled on every resume with a false flag, as well as on
                    // matching changes.
                    UnreviewedTracksSummaryNotificationWorker.scheduleWorkers(context, this.prefs, false);
                }
            }
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // A null key, which the platform sends when preferences are cleared, is treated like a
            // change to the manual-review or summary-notification keys.
            if(key == null || "preference_manual_category_review".equals(key) ||
                    "preference_unreviewed_tracks_summary_notification_enabled".equals(key) || "preference_unreviewed_tracks_summary_notification_frequency".equals(key)) {
                Context context = this.getContext();
                // getContext returns null once the fragment is detached, and then no scheduling
                // happens.
                if(context != null) {
                    UnreviewedTracksSummaryNotificationWorker.scheduleWorkers(context, prefs, false);
                }
            }
        }
    }
}
