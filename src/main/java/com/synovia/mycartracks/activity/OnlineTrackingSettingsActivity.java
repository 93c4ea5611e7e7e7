/*
 * Hosts the online tracking settings screen. onCreate adds the preferences fragment once,
 * registers a PreferenceChangeHandler on the app's preference store until onDestroy, and wires the
 * info button. onResume fills the package info text and button from stored user details. The
 * nested fragment reads showOnlyAccount from its host activity. It attaches per-preference
 * listeners that each receive the fragment and the same named preferences file. When
 * showOnlyAccount is true, every keyed top-level entry except the account category is removed from
 * the screen.
 */
package com.synovia.mycartracks.activity;

import app.lambdas.StringFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;

import app.settings.PreferenceChangeHandler;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.UserDetails;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.PreferenceStore;

import compat.ApiFeatures;

import logging.AppLog;

import java.util.ArrayList;

public class OnlineTrackingSettingsActivity extends BaseToolbarActivity {

    public TextView infoText;
    public Button infoButton;
    public SharedPreferences preferences;
    public PreferenceChangeHandler sharedPrefsListener;

    /**
     * False by default, so the full settings list is shown unless the intent sets
     * "show_only_account".
     */
    public boolean showOnlyAccount = false;

    public static final int defaultFlag = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_online_tracking_settings);

        setupToolbar(getString(R.string.settings), null);

        // The fragment is added only when the container is empty, so a fragment restored after
        // recreation is not added a second time.
        if (getSupportFragmentManager().findFragmentById(R.id.settings_container) == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.settings_container, new OnlineTrackingPreferencesFragment(), null);
            fragmentTransaction.commit();
        }
        getIntent().getBooleanExtra("first_time", false);
        // Missing from the intent means false, which keeps every settings entry on the screen.
        showOnlyAccount
                = getIntent().getBooleanExtra("show_only_account", false);

        preferences = PreferenceStore.getPreferences(getApplicationContext());

        // Kept in a field so onDestroy can unregister the same instance; SharedPreferences does
        // not hold a strong reference to its listeners, so a local variable alone could let the
        // listener be collected.
        sharedPrefsListener = PreferenceChangeHandler
                .create(this, ApiFeatures.getInstance());
        preferences.registerOnSharedPreferenceChangeListener(sharedPrefsListener);

        findViewById(R.id.a_online_tracking_settings_info_parent);

        infoText = (TextView) findViewById(R.id.a_online_tracking_settings_info);

        infoButton = (Button) findViewById(R.id.a_online_tracking_settings_info_button);
        infoButton.setOnClickListener(new androidx.appcompat.app.c_2(this, 29));
    }

    @Override
    public final void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(sharedPrefsListener);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Show package information
        UserDetails userDetails = AppUtils.getUserDetails(preferences);
        // With no stored user details, the info text and button stay as the layout defines them.
        if (userDetails != null) {
            // Get plan type
            if (!userDetails.isActivePackage()
                    && !userDetails.isPotentiallyActivePackage()) {
                // Reached only when the package is neither active nor potentially active. Either
                // flag counts as paid, and paid hides the info button.
                infoText.setText(getString(R.string.using_free_package));
                infoButton.setVisibility(View.VISIBLE);
            } else {
                String packageName = userDetails.getActivePackageName();
                String packageText;
                // Get plan name
                if (!TextUtils.isEmpty(packageName)) {
                    // For example, a stored name "pro" appears as "PRO" inside the
                    // using_paid_package format. A null or empty name falls back to the text
                    // without a name.
                    packageText = String.format(
                            getString(R.string.using_paid_package),
                            packageName.toUpperCase());
                } else {
                    packageText = getString(R.string.using_paid_package_no_name);
                }
                infoText.setText(packageText);
                infoButton.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Casts getActivity() to OnlineTrackingSettingsActivity, so it must be hosted by that activity
     * to read showOnlyAccount.
     */
    public static class OnlineTrackingPreferencesFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            // Parse preferences
            getPreferenceManager().setSharedPreferencesName("com.synovia.mycartracks");
            // The file name set just above must be in place before this inflation, so the inflated
            // preferences bind to that file and not to the default one.
            setPreferencesFromResource(R.xml.online_tracking_preferences, rootKey);

            OnlineTrackingSettingsActivity activity
                    = (OnlineTrackingSettingsActivity) getActivity();

            // Without a host, nothing further is set up: no title, no account-only filtering and
            // no listeners.
            if (activity == null) return;

            activity.setTitle(R.string.mycartracks_settings);

            // This is the same named file the preference manager was pointed at. It is handed to
            // each listener below.
            SharedPreferences preferences = activity.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);

            if (activity.showOnlyAccount) {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                // Detach all other options besides account
                ArrayList<Preference> otherPreferences = new ArrayList<>();
                // Entries are collected first and removed in a second loop, because removing while
                // indexing would shift the later entries. For example, with [account_category, a,
                // b] only a and b are collected. Entries without a key are kept.
                int count = preferenceScreen.getPreferenceCount();
                for (int i = 0; i < count; i++) {
                    Preference preference = preferenceScreen.getPreference(i);
                    String key = preference.getKey();
                    if (key != null && !key.equals("account_category")) {
                        otherPreferences.add(preference);
                    }
                }
                for (Preference preference : otherPreferences) {
                    // Remove the preference from the screen; the shown hierarchy is refreshed
                    // after each removal.
                    preferenceScreen.removePreference(preference);
                }
            }

            // Each lookup below returns null when its key is not in the current hierarchy, for
            // example after the account-only removal; that listener is then simply not attached.
            CheckBoxPreference deletePreference
                    = (CheckBoxPreference) findPreference("preference_delete_track_after_success");
            if (deletePreference != null) {
                deletePreference
                        .setOnPreferenceChangeListener(
                                new OnlineTrackingChangeListener(
                                        OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment.this,
                                        preferences));
            }

            // Log out button
            final Preference logOutPreference = findPreference("preference_log_out_account");
            if (logOutPreference != null) {
                AppLog.logger.log("XXX1");
                // The stored email or account id fills the log_out_from_account format, and the
                // result is parsed as HTML so markup in the string shows as styling in the
                // summary.
                String userEmailOrAccountId = AppUtils.getUserEmail(preferences);
                AppLog.logger.log("XXX userEmailOrAccountId: " + userEmailOrAccountId);
                logOutPreference.setSummary(Html.fromHtml(
                        getString(R.string.log_out_from_account, userEmailOrAccountId)));
                logOutPreference.setOnPreferenceClickListener(
                        new OnlineTrackingClickListener(
                                OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment.this));
            }

            CheckBoxPreference scheduleTimeAndDayPreference
                    = (CheckBoxPreference) findPreference("preference_schedule_in_time_and_day");
            if (scheduleTimeAndDayPreference != null) {
                scheduleTimeAndDayPreference
                        .setOnPreferenceChangeListener(
                                new ScheduleInTimeAndDayListener(
                                        OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment.this,
                                        preferences));
            }
            // Set click-listener for time picker
            Preference scheduleTimePreferences = findPreference("preference_schedule_in_time_picker");
            if (scheduleTimePreferences != null) {
                scheduleTimePreferences
                        .setOnPreferenceClickListener(
                                new ScheduleTimePickerListener(
                                        OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment.this, preferences));
            }
            // Set click-listener for day picker
            Preference scheduleDayPickerPreference = findPreference("preference_schedule_in_day_picker");
            if (scheduleDayPickerPreference != null) {
                scheduleDayPickerPreference
                        .setOnPreferenceClickListener(
                                new ScheduleDayPickerListener(
                                        OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment.this, preferences));
            }
        }
    }
}
