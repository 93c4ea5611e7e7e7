/*
 * Opens the schedule day picker. It reads the stored schedule days, turns them into one checked
 * flag per weekday, and shows a DaysPickerFragment with the localized day names, those flags and a
 * holder over the same preferences.
 */
package com.synovia.mycartracks.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.DaysPickerFragment;
import com.synovia.mycartracks.support.AppUtils;

import app.ui.listeners.PreferencesHolder;
import logging.AppLog;

public final class ScheduleDayPickerListener implements Preference.OnPreferenceClickListener {

    public final OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment;
    public final SharedPreferences preferences;

    public ScheduleDayPickerListener(OnlineTrackingSettingsActivity.OnlineTrackingPreferencesFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppLog.logger.debug("schedule in day picker!");
        // Part i of the stored value is matched with label i below, so the parts are read in
        // Monday-to-Sunday order.
        String[] daysArray = AppUtils.splitValues(AppUtils.getScheduleDays(preferences));
        CharSequence[] days = new CharSequence[]{fragment.getText(R.string.monday),
                fragment.getText(R.string.tuesday),
                fragment.getText(R.string.wednesday),
                fragment.getText(R.string.thursday),
                fragment.getText(R.string.friday),
                fragment.getText(R.string.saturday),
                fragment.getText(R.string.sunday)};

        // Only a part equal to "true", ignoring case, gives a checked day; any other part gives
        // false, and days with no part stay false. For example, parts "true","false" mark Monday
        // only. The stored value must hold at most seven parts, or the loop runs past this array.
        boolean[] daysSelected = new boolean[7];
        for (int i = 0; i < daysArray.length; i++) {
            daysSelected[i] = Boolean.parseBoolean(daysArray[i]);
        }
        DaysPickerFragment d = new DaysPickerFragment();
        Bundle args = new Bundle();
        args.putCharSequenceArray("items", days);
        args.putBooleanArray("values", daysSelected);
        d.setArguments(args);
        // The preferences holder is assigned to the dialog's field directly rather than passed
        // through the Bundle.
        d.settings = new PreferencesHolder(preferences);
        d.show(fragment.getParentFragmentManager(), "DAY_PICKER_DIALOG");
        return true;
    }
}
