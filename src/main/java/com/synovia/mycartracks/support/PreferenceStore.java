/*
 * Static accessors over one app-private SharedPreferences file. Each getter reads a fixed key with
 * a hard-coded default and logs the result at debug level. Each setter writes through a small put
 * helper or an inline editor that commits synchronously. Most methods take the SharedPreferences
 * from the caller; getPreferences opens the named file, and the Context-taking methods resolve
 * their keys from string resources instead of literals. Mileage rate details are stored as JSON
 * strings and parsed on read; a value that fails to parse, or has wrongly typed year rates, is
 * removed so later reads return null at once.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import json.JsonConverter;
import logging.AppLog;
import app.util.TimeConstants;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.model.MileageRateCountryDetails;
import com.synovia.mycartracks.model.MileageRateCustomDetails;

import java.util.Date;

public abstract class PreferenceStore {

    /**
     * Opens the app's private preferences file by its fixed name; MODE_PRIVATE limits access to
     * this app. Repeated calls with the same name refer to the same stored data, so a value
     * written through one returned object is read back through another.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
    }

    /**
     * The key is the text of the string resource, not the numeric id; defaultValue is returned
     * when that key is absent. A ContextWrapper is a Context, so this gives the same result as
     * getInt for the same arguments.
     */
    public static int getIntPreference(ContextWrapper contextWrapper, int idResource, int defaultValue) {
        return getPreferences(contextWrapper).getInt(contextWrapper.getString(idResource), defaultValue);
    }

    /**
     * Same lookup as getIntPreference for any Context; if the key was stored with another type,
     * getInt throws ClassCastException instead of returning the default.
     */
    public static int getInt(Context context, int idResource, int defaultValue) {
        return getPreferences(context).getInt(context.getString(idResource), defaultValue);
    }

    /**
     * Defaults to false, so auto category stays off until a value is written under this key;
     * getDefaultSpendingType returns this same value.
     */
    public static boolean isAutoCategoryEnabled(SharedPreferences sharedPreferences) {
        boolean autoCategoryEnabled = sharedPreferences.getBoolean("preference_auto_category_enabled", false);
        AppLog.logger.debug("autoCategoryEnabled: " + autoCategoryEnabled);
        return autoCategoryEnabled;
    }

    /**
     * Defaults to false when the key has never been written; this class has no setter for it.
     */
    public static boolean isManualCategoryReviewEnabled(SharedPreferences sharedPreferences) {
        boolean manualCategoryReviewEnabled = sharedPreferences.getBoolean("preference_manual_category_review", false);
        AppLog.logger.debug("manualCategoryReviewEnabled: " + manualCategoryReviewEnabled);
        return manualCategoryReviewEnabled;
    }

    /**
     * Unlike most flags here this one defaults to true, so work hours auto category counts as on
     * until setWorkHoursAutoCategoryEnabled stores false.
     */
    public static boolean isWorkHoursAutoCategoryEnabled(SharedPreferences sharedPreferences) {
        boolean workHoursAutoCategoryEnabled = sharedPreferences.getBoolean("preference_work_hours_auto_category", true);
        AppLog.logger.debug("workHoursAutoCategoryEnabled: " + workHoursAutoCategoryEnabled);
        return workHoursAutoCategoryEnabled;
    }

    /**
     * Defaults to false; read only in this class.
     */
    public static boolean isWorkHoursAutoRecordingEnabled(SharedPreferences sharedPreferences) {
        boolean workHoursAutoRecordingEnabled = sharedPreferences.getBoolean("preference_work_hours_auto_recording", false);
        AppLog.logger.debug("workHoursAutoRecordingEnabled: " + workHoursAutoRecordingEnabled);
        return workHoursAutoRecordingEnabled;
    }

    /**
     * Defaults to false, so the bluetooth module counts as disabled until the key is written.
     */
    public static boolean isBluetoothModuleEnabled(SharedPreferences sharedPreferences) {
        boolean btModuleEnabled = sharedPreferences.getBoolean("preference_bt_module_enabled", false);
        AppLog.logger.debug("bluetooth module enabled: " + btModuleEnabled);
        return btModuleEnabled;
    }

    /**
     * Defaults to false when unset; this class only reads the key.
     */
    public static boolean isTrackPathCarColor(SharedPreferences sharedPreferences) {
        boolean trackPathCarColor = sharedPreferences.getBoolean("preference_track_path_car_color", false);
        AppLog.logger.debug("bluetooth module enabled: " + trackPathCarColor);
        return trackPathCarColor;
    }

    /**
     * Stored as a long under its own key; commit finishes the write before this method returns.
     */
    public static void setSelectedCategoryIdSetTimestamp(long selectedCategoryIdSetTimestamp, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting selected category id set timestamp: " + selectedCategoryIdSetTimestamp);
        putLongPreference(sharedPreferences,"preference_selected_category_id_set_timestamp", selectedCategoryIdSetTimestamp);
    }

    /**
     * Returns -1 when the key was never written, so callers can tell a missing first-open time
     * from a stored timestamp.
     */
    public static long getAppFirstOpenTimestamp(SharedPreferences sharedPreferences) {
        long appFirstOpenTimestamp = sharedPreferences.getLong("preference_app_first_open_timestamp", -1);
        AppLog.logger.debug("appFirstOpenTimestamp: " + appFirstOpenTimestamp);
        return appFirstOpenTimestamp;
    }

    /**
     * Defaults to true: manual review on category change stays on unless false has been stored.
     */
    public static boolean isManualReviewOnCategoryChangeEnabled(SharedPreferences sharedPreferences) {
        boolean manualReviewOnCategoryChangeEnabled = sharedPreferences.getBoolean("preference_manual_review_on_category_change", true);
        AppLog.logger.debug("manualReviewOnCategoryChangeEnabled: " + manualReviewOnCategoryChangeEnabled);
        return manualReviewOnCategoryChangeEnabled;
    }

    /**
     * The key ends with an underscore, and setMileageRatesEnabled uses the identical string;
     * changing one without the other would split reads from writes. Defaults to false.
     */
    public static boolean isMileageRatesEnabled(SharedPreferences sharedPreferences) {
        boolean mileageRatesEnabled = sharedPreferences.getBoolean("preference_mileage_rates_enabled_", false);
        AppLog.logger.debug("enabled: " + mileageRatesEnabled);
        return mileageRatesEnabled;
    }

    /**
     * Writes the key read by isMileageRatesEnabled with a synchronous commit.
     */
    public static void setMileageRatesEnabled(boolean mileageRatesEnabled, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting mileage rates enabled: " + mileageRatesEnabled);
        putBooleanPreference(sharedPreferences,"preference_mileage_rates_enabled_", mileageRatesEnabled);
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON cannot be converted. In
     * the second case the key is removed, so the error is logged once and later calls take the
     * plain null path. Only null counts as absent here; an empty string still goes to the
     * converter.
     */
    public static MileageRateCountryDetails getMileageRateDetails(SharedPreferences sharedPreferences) {
        String mileageRateDetailsJson = sharedPreferences.getString("preference_mileage_rate_details", null);
        AppLog.logger.debug("mileageRateDetailsJson: " + mileageRateDetailsJson);
        if (mileageRateDetailsJson == null) {
            return null;
        }

        // Any exception from the converter, including a failed cast of its result, lands in the
        // catch below.
        try {
            return (MileageRateCountryDetails) new JsonConverter().fromJson(MileageRateCountryDetails.class, mileageRateDetailsJson);
        }
        catch (Exception e) {
            // Stored value can't be parsed, so it is dropped.
            AppLog.logger.error(e, "Invalid MileageRateCountryDetails \u2013 removing pref");

            // apply drops the key from memory at once and writes to disk in the background, so
            // this read path does not wait on storage.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("preference_mileage_rate_details");
            editor.apply();
            return null;
        }
    }

    /**
     * Serializes the whole object to JSON and replaces the stored string. commit blocks until the
     * write ends, unlike the apply used when a bad value is removed.
     */
    public static void setMileageRateDetails(MileageRateCountryDetails mileageRateDetails, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting mileage rate details: " + mileageRateDetails);
        String s = new JsonConverter().toJson(mileageRateDetails);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("preference_mileage_rate_details", s);
        editor.commit();
    }

    /**
     * Same read, parse and remove logic as getMileageRateDetails, but on a separate temp key, so
     * the temp value and the saved details never overwrite each other.
     */
    public static MileageRateCountryDetails getMileageRateTempDetails(SharedPreferences sharedPreferences) {
        String mileageRateDetailsJson = sharedPreferences.getString("preference_mileage_rate_temp_details", null);
        AppLog.logger.debug("mileageRateDetailsJson: " + mileageRateDetailsJson);
        if (mileageRateDetailsJson == null) {
            return null;
        }

        try {
            return (MileageRateCountryDetails) new JsonConverter().fromJson(MileageRateCountryDetails.class, mileageRateDetailsJson);
        } catch (Exception e) {
            AppLog.logger.error(e, "Unable to parse MileageRateDetails from json!");

            // Only the temp key is removed; the saved details under
            // preference_mileage_rate_details stay as they are.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("preference_mileage_rate_temp_details");
            editor.apply();
            return null;
        }
    }

    /**
     * Writes only the temp key; getMileageRateTempDetails reads it back through the same JSON
     * converter.
     */
    public static void setMileageRateTempDetails(MileageRateCountryDetails tempCountryDetails, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting mileage rate temp country details: " + tempCountryDetails);
        String s = new JsonConverter().toJson(tempCountryDetails);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("preference_mileage_rate_temp_details", s);
        editor.commit();
    }

    /**
     * TextUtils.isEmpty treats both a missing key and an empty string as no details, unlike the
     * country detail readers, which check only for null. A parse failure, or any year-rate element
     * of the wrong type, removes the key and returns null.
     */
    public static MileageRateCustomDetails getMileageRateCustomDetails(SharedPreferences sharedPreferences) {
        String mileageRateCustomDetailsJson = sharedPreferences.getString("preference_mileage_rate_custom_details", null);
        AppLog.logger.debug("mileageRateCustomDetailsJson: " + mileageRateCustomDetailsJson);
        if (TextUtils.isEmpty(mileageRateCustomDetailsJson)) {
            return null;
        }

        try {
            MileageRateCustomDetails mileageRateCustomDetails =
                    (MileageRateCustomDetails) new JsonConverter().fromJson(MileageRateCustomDetails.class, mileageRateCustomDetailsJson);

            // A parsed object with a null year-rate list is returned as is; only a present list is
            // checked.
            if (mileageRateCustomDetails != null && mileageRateCustomDetails.getYearRates() != null) {
                // Each element is checked because the conversion above can succeed while leaving
                // elements that are not YearRate; the first mismatch ends the method. Example: a
                // list of two YearRate objects followed by one other object returns null at the
                // third element and removes the stored value.
                for (Object object : mileageRateCustomDetails.getYearRates()) {
                    if (!(object instanceof MileageRateCustomDetails.YearRate)) {
                        // A null element fails instanceof and then throws at getClass; the catch
                        // below still removes the key and returns null.
                        AppLog.logger.warn("Invalid YearRate type: " + String.valueOf(object.getClass()));

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("preference_mileage_rate_custom_details");
                        editor.apply();
                        return null;
                    }
                }
            }

            // Reached only when the list is null or every element is a YearRate.
            return mileageRateCustomDetails;
        }
        catch (Exception e) {
            AppLog.logger.error(e, "Invalid MileageRateCustomDetails \u2013 removing pref");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("preference_mileage_rate_custom_details");
            editor.apply();
            return null;
        }
    }

    /**
     * A null argument removes the key instead of storing JSON, so getMileageRateCustomDetails then
     * returns null. Both branches share one editor and one commit.
     */
    public static void setMileageRateCustomDetails(MileageRateCustomDetails customDetails, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting mileage rate custom details: " + customDetails);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (customDetails == null) {
            editor.remove("preference_mileage_rate_custom_details");
        } else {
            String s = new JsonConverter().toJson(customDetails);
            editor.putString("preference_mileage_rate_custom_details", s);
        }
        editor.commit();
    }

    /**
     * Defaults to true, so shared settings count as enabled until false is stored.
     */
    public static boolean isSharedSettingsEnabled(SharedPreferences sharedPreferences) {
        boolean sharedSettingsEnabled = sharedPreferences.getBoolean("preference_shared_settings_enabled", true);
        AppLog.logger.debug("sharedSettingsEnabled: " + sharedSettingsEnabled);
        return sharedSettingsEnabled;
    }

    /**
     * In this class only setPowerSavingApproval writes this key, and it writes true, so once
     * approved the flag stays true through these methods.
     */
    public static boolean isPowerSavingApproved(SharedPreferences sharedPreferences) {
        boolean powerSavingApproved = sharedPreferences.getBoolean("preference_power_saving_approval", false);
        AppLog.logger.debug("power saving approval: " + powerSavingApproved);
        return powerSavingApproved;
    }

    /**
     * Returns 0 when no check time was stored, unlike the -1 defaults used for several other
     * timestamps here.
     */
    public static long getPowerSavingCheckTime(SharedPreferences sharedPreferences) {
        long powerSavingCheckTime = sharedPreferences.getLong("preference_power_saving_check_time", 0);
        AppLog.logger.debug("power saving check time: " + powerSavingCheckTime);
        return powerSavingCheckTime;
    }

    /**
     * Defaults to false; setBackgroundLocationApproval only ever writes true.
     */
    public static boolean isBackgroundLocationApproved(SharedPreferences sharedPreferences) {
        boolean backgroundLocationApproved = sharedPreferences.getBoolean("preference_background_location_approval", false);
        AppLog.logger.debug("background location approval: " + backgroundLocationApproved);
        return backgroundLocationApproved;
    }

    /**
     * Returns 0 when no check time was stored, matching getPowerSavingCheckTime.
     */
    public static long getBackgroundLocationCheckTime(SharedPreferences sharedPreferences) {
        long backgroundLocationCheckTime = sharedPreferences.getLong("preference_background_location_check_time", 0);
        AppLog.logger.debug("background location check time: " + backgroundLocationCheckTime);
        return backgroundLocationCheckTime;
    }

    /**
     * Pairs with isWorkHoursAutoCategoryEnabled, whose default is true when nothing is stored.
     */
    public static void setWorkHoursAutoCategoryEnabled(boolean workHoursAutoCategoryEnabled, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting work hours auto category enabled: " + workHoursAutoCategoryEnabled);
        putBooleanPreference(sharedPreferences, "preference_work_hours_auto_category", workHoursAutoCategoryEnabled);
    }

    /**
     * A primitive read is boxed into the Boolean result, so the result is never null. The key
     * differs from the one isMileageRatesEnabled reads, so the enabled and disabled flags are
     * stored independently and can both be true.
     */
    public static Boolean isMileageRatesDisabled(SharedPreferences sharedPreferences) {
        boolean mileageRatesDisabled = sharedPreferences.getBoolean("preference_mileage_rate_disabled", false);
        AppLog.logger.debug("disabled: " + mileageRatesDisabled);
        return mileageRatesDisabled;
    }

    /**
     * Alias of isMileageRatesDisabled; both names read the same key.
     */
    public static Boolean isMileageRateDisabled(SharedPreferences sharedPreferences) {
        return isMileageRatesDisabled(sharedPreferences);
    }

    /**
     * The Boolean is unboxed when passed to putBooleanPreference, so a null argument throws
     * NullPointerException before anything is written.
     */
    public static void setMileageRatesDisabled(Boolean mileageRatesDisabled, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting disabled: " + mileageRatesDisabled);
        putBooleanPreference(sharedPreferences, "preference_mileage_rate_disabled", mileageRatesDisabled);
    }

    /**
     * Alias that forwards to setMileageRatesDisabled, with the same null rule.
     */
    public static void setMileageRateDisabled(Boolean mileageRateDisabled, SharedPreferences sharedPreferences) {
        setMileageRatesDisabled(mileageRateDisabled, sharedPreferences);
    }

    /**
     * Overwrites the stored count rather than adding to it, so callers pass the new total. Stored
     * as an int; reading this key with getLong would throw ClassCastException.
     */
    public static void setMileageRateDismissCount(int dismissCount, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting dismissCount: " + dismissCount);
        putIntPreference(sharedPreferences, "preference_mileage_rate_dismiss_count", dismissCount);
    }

    /**
     * Flag and current time go into one editor and one commit, so the timestamp always belongs to
     * the last write of the flag, whether true or false. The timestamp is milliseconds since the
     * epoch, from new Date().
     */
    public static void setLowGpsAccuracyConfirmed(boolean lowGpsAccuracyConfirmed, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting lowGpsAccuracyConfirmed: " + lowGpsAccuracyConfirmed);
        sharedPreferences.edit()
                .putBoolean("preference_low_gps_accuracy_confirmed", lowGpsAccuracyConfirmed)
                .putLong("preference_low_gps_accuracy_confirmed_timestamp", new Date().getTime())
                .commit();
    }

    /**
     * Takes no value, so it can only record approval as true.
     */
    public static void setPowerSavingApproval(SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting power saving approval: true");
        putBooleanPreference(sharedPreferences, "preference_power_saving_approval", true);
    }

    /**
     * Stored as a long, read back by getPowerSavingCheckTime with default 0.
     */
    public static void setPowerSavingCheckTime(long powerSavingCheckTime, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting power saving check time: " + powerSavingCheckTime);
        putLongPreference(sharedPreferences, "preference_power_saving_check_time", powerSavingCheckTime);
    }

    /**
     * Like setPowerSavingApproval, it can only record true.
     */
    public static void setBackgroundLocationApproval(SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting background location approval: true");
        putBooleanPreference(sharedPreferences,"preference_background_location_approval", true);
    }

    /**
     * Stored as a long, read back by getBackgroundLocationCheckTime with default 0.
     */
    public static void setBackgroundLocationCheckTime(long backgroundLocationCheckTime, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting background location check time: " + backgroundLocationCheckTime);
        putLongPreference(sharedPreferences,"preference_background_location_check_time", backgroundLocationCheckTime);
    }

    /**
     * Same flag-plus-timestamp pattern as setLowGpsAccuracyConfirmed; both values are committed
     * together.
     */
    public static void setVendorSpecificPowerSaverConfirmed(boolean vendorSpecificPowerSaverConfirmed, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting vendorSpecificPowerSaverConfirmed: " + vendorSpecificPowerSaverConfirmed);
        sharedPreferences.edit()
                .putBoolean("preference_vendor_specific_power_saver_confirmed", vendorSpecificPowerSaverConfirmed)
                .putLong("preference_vendor_specific_power_saver_confirmed_timestamp", new Date().getTime())
                .commit();
    }

    /**
     * Defaults to true, so all vehicles count as selected until false is stored.
     */
    public static boolean isAllVehiclesSelected(SharedPreferences sharedPreferences) {
        boolean allVehiclesSelected = sharedPreferences.getBoolean("preference_summary_all_vehicles", true);
        AppLog.logger.debug("allVehiclesSelected: " + allVehiclesSelected);
        return allVehiclesSelected;
    }

    /**
     * Builds the key from a string resource and opens the same named file as getPreferences
     * directly, so it needs only a Context. Defaults to metric units when the key is unset.
     */
    public static boolean isMetricUnits(Context context) {
        String key = context.getString(R.string.metric_units_key);
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, true);
    }

    /**
     * Defaults to true when unset.
     */
    public static boolean isTrackMapInListEnabled(SharedPreferences sharedPreferences) {
        boolean trackMapInListEnabled = sharedPreferences.getBoolean("preference_track_map_in_list", true);
        AppLog.logger.debug("trackMapInListEnabled: " + trackMapInListEnabled);
        return trackMapInListEnabled;
    }

    /**
     * chartMode is stored as given, with no range check here.
     */
    public static void setMonthStatsChartMode(int chartMode, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting month stats chart mode: " + chartMode);
        putIntPreference(sharedPreferences, "preference_tracks_month_stats_chart_mode", chartMode);
    }

    /**
     * Uses a different key from the month mode, so month and year chart modes are stored
     * independently.
     */
    public static void setYearStatsChartMode(int chartMode, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting year stats chart mode: " + chartMode);
        putIntPreference(sharedPreferences, "preference_tracks_year_stats_chart_mode", chartMode);
    }

    /**
     * Master switch for work hours; per-day switches are stored under separate keys.
     */
    public static void setWorkHoursEnabled(boolean workHoursEnabled, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting work hours enabled: " + workHoursEnabled);
        putBooleanPreference(sharedPreferences, "preference_work_hours_enabled", workHoursEnabled);
    }

    /**
     * Defaults to false, while each day defaults to enabled in isWorkHoursDayEnabled, so days read
     * enabled while the master switch is still off.
     */
    public static boolean isWorkHoursEnabled(SharedPreferences sharedPreferences) {
        boolean workHoursEnabled = sharedPreferences.getBoolean("preference_work_hours_enabled", false);
        AppLog.logger.debug("workHoursEnabled: " + workHoursEnabled);
        return workHoursEnabled;
    }

    /**
     * The key is the prefix plus dayOfWeek in decimal: day 3 writes
     * preference_work_hours_day_enabled_3. There is no range check, so any int gets its own key.
     */
    public static void setWorkHoursDayEnabled(int dayOfWeek, boolean workHoursDayEnabled, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting work hours for day enabled: " + workHoursDayEnabled + " for day: " + dayOfWeek);
        putBooleanPreference(sharedPreferences, "preference_work_hours_day_enabled_" + dayOfWeek, workHoursDayEnabled);
    }

    /**
     * Defaults to true for a day never written, so only days explicitly set to false read as
     * disabled.
     */
    public static boolean isWorkHoursDayEnabled(int dayOfWeek, SharedPreferences sharedPreferences) {
        boolean workHoursDayEnabled = sharedPreferences.getBoolean("preference_work_hours_day_enabled_" + dayOfWeek, true);
        AppLog.logger.debug("workHoursDayEnabled: " + workHoursDayEnabled);
        return workHoursDayEnabled;
    }

    /**
     * Per-day key built the same way as the day-enabled key, with the start time stored as a long.
     */
    public static void setWorkHoursStartTime(int dayOfWeek, long startTime, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting work hours start time: " + startTime + " for day: " + dayOfWeek);
        putLongPreference(sharedPreferences, "preference_work_hours_start_time_" + dayOfWeek, startTime);
    }

    /**
     * Falls back to TimeConstants.morningMillis when the day has no stored start time.
     */
    public static long getWorkHoursStartTime(int dayOfWeek, SharedPreferences sharedPreferences) {
        long workHoursStartTime = sharedPreferences.getLong("preference_work_hours_start_time_" + dayOfWeek, TimeConstants.morningMillis);
        AppLog.logger.debug("work hours start time for day: " + dayOfWeek + " value: ");
        return workHoursStartTime;
    }

    public static void setWorkHoursEndTime(int dayOfWeek, long endTime, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting work hours end time: " + endTime + " for day: " + dayOfWeek);
        putLongPreference(sharedPreferences, "preference_work_hours_end_time_" + dayOfWeek, endTime);
    }

    /**
     * Falls back to TimeConstants.afternoonMillis when the day has no stored end time.
     */
    public static long getWorkHoursEndTime(int dayOfWeek, SharedPreferences sharedPreferences) {
        long workHoursEndTime = sharedPreferences.getLong("preference_work_hours_end_time_" + dayOfWeek, TimeConstants.afternoonMillis);
        AppLog.logger.debug("work hours end time for day: " + dayOfWeek + " value: " + workHoursEndTime);
        return workHoursEndTime;
    }

    /**
     * Written with a synchronous commit; this class only writes this key.
     */
    public static void setRemoteLogsEnabled(boolean remoteLogsEnabled, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting remoteLogsEnabled: " + remoteLogsEnabled);
        putBooleanPreference(sharedPreferences, "preference_remote_logs_enabled", remoteLogsEnabled);
    }

    /**
     * Stored as a long and read back by getRemoteLogsStartTime.
     */
    public static void setRemoteLogsStartTime(long remoteLogsStartTime, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting remoteLogsStartTime: " + remoteLogsStartTime);
        putLongPreference(sharedPreferences, "preference_remote_logs_start_time", remoteLogsStartTime);
    }

    /**
     * Returns -1 when no start time was stored.
     */
    public static long getRemoteLogsStartTime(SharedPreferences sharedPreferences) {
        long remoteLogsStartTime = sharedPreferences.getLong("preference_remote_logs_start_time", -1);
        AppLog.logger.debug("remoteLogsStartTime: " + remoteLogsStartTime);
        return remoteLogsStartTime;
    }

    /**
     * Stored as a long; this class only writes this key.
     */
    public static void setRateCardLastClickTimestamp(long rateCardLastClickTimestamp, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting rateCardLastClickTimestamp: " + rateCardLastClickTimestamp);
        putLongPreference(sharedPreferences, "preference_rate_card_last_click_timestamp", rateCardLastClickTimestamp);
    }

    /**
     * Returns 50 when unset; this class only reads the key.
     */
    public static int getMinAcceptedTrackDistance(SharedPreferences sharedPreferences) {
        int minAcceptedTrackDistance = sharedPreferences.getInt("preference_min_accepted_track_distance", 50);
        AppLog.logger.debug("minAcceptedTrackDistance: " + minAcceptedTrackDistance);
        return minAcceptedTrackDistance;
    }

    /**
     * Overwrites the key with -1 instead of removing it.
     */
    public static void resetServerTracksEpochTimestamp(SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting serverTracksEpochTimestamp: -1");
        putLongPreference(sharedPreferences, "preference_server_tracks_epoch_timestamp", -1L);
    }

    /**
     * Returns -1 when no track id was stored.
     */
    public static long getLastEmptyTrackId(SharedPreferences sharedPreferences) {
        long lastEmptyTrackId = sharedPreferences.getLong("preference_last_empty_track_id", -1);
        AppLog.logger.debug("lastEmptyTrackId: " + lastEmptyTrackId);
        return lastEmptyTrackId;
    }

    /**
     * Overwrites with -1 rather than removing the key, like the other server track timestamps.
     */
    public static void resetServerTracksHistoryEndTimestamp(SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting serverTracksHistoryEndTimestamp: -1");
        putLongPreference(sharedPreferences, "preference_server_tracks_history_end_timestamp", -1L);
    }

    /**
     * Same -1 reset as resetServerTracksHistoryEndTimestamp, on its own key.
     */
    public static void resetServerTracksHistoryEpochTimestamp(SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting serverTracksHistoryEpochTimestamp: -1");
        putLongPreference(sharedPreferences, "preference_server_tracks_history_epoch_timestamp", -1L);
    }

    /**
     * Stored as a long 0, so the key must be read with getLong, not getInt.
     */
    public static void resetServerTracksHistoryCountRemaining(SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting serverTracksHistoryCountRemaining: 0");
        putLongPreference(sharedPreferences, "preference_server_tracks_history_count_remaining", 0L);
    }

    public static long getSyncEpochTimestamp(SharedPreferences sharedPreferences) {
        // -1 means no sync epoch timestamp has been stored yet; resetServerTracksEpochTimestamp
        // writes the same -1 to this key.
        long syncEpochTimestamp = sharedPreferences.getLong("preference_server_tracks_epoch_timestamp", -1);
        AppLog.logger.debug("serverTracksEpochTimestamp: " + syncEpochTimestamp);
        return syncEpochTimestamp;
    }

    /**
     * Shares its key with resetServerTracksEpochTimestamp and getSyncEpochTimestamp.
     */
    public static void setSyncEpochTimestamp(long syncEpochTimestamp, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting serverTracksEpochTimestamp: " + syncEpochTimestamp);
        putLongPreference(sharedPreferences, "preference_server_tracks_epoch_timestamp", syncEpochTimestamp);
    }

    /**
     * Stored as a long; the sync reads it back with getLong and -1 as its default.
     */
    public static void setServerTracksCountRemaining(long serverTracksCountRemaining, SharedPreferences sharedPreferences) {
        AppLog.logger.debug("setting serverTracksCountRemaining: " + serverTracksCountRemaining);
        putLongPreference(sharedPreferences, "preference_server_tracks_count_remaining", serverTracksCountRemaining);
    }

    /**
     * Same key the recording mode dialog writes when its auto category switch is toggled, the
     * one the category settings page and the recording read.
     */
    public static boolean getDefaultSpendingType(SharedPreferences sharedPreferences) {
        return isAutoCategoryEnabled(sharedPreferences);
    }

    /**
     * Same key the recording mode dialog writes when its work hours switch is toggled.
     */
    public static boolean getWorkDayExtra(SharedPreferences sharedPreferences) {
        // Defaults to false; the key is the short literal wh_extra rather than the preference_
        // prefix used elsewhere.
        boolean workHoursExtra = sharedPreferences.getBoolean("wh_extra", false);
        AppLog.logger.debug("wh_extra: " + workHoursExtra);
        return workHoursExtra;
    }

    /**
     * Returns null when no URL was stored.
     */
    public static String getDeepLinkUrl(SharedPreferences sharedPreferences) {
        String deepLinkUrl = sharedPreferences.getString("preference_deep_link_url", null);
        AppLog.logger.debug("deepLinkUrl: " + deepLinkUrl);
        return deepLinkUrl;
    }

    /**
     * Takes the preferences first and the value second, unlike most setters here, which take the
     * value first.
     */
    public static void setDeepLinkUrl(SharedPreferences sharedPreferences, String deepLinkUrl) {
        AppLog.logger.debug("setting deepLinkUrl: " + deepLinkUrl);
        putStringPreference(sharedPreferences, "preference_deep_link_url", deepLinkUrl);
    }

    /**
     * Same preferences-first argument order as setDeepLinkUrl.
     */
    public static void setSayString(SharedPreferences sharedPreferences, String sayString) {
        AppLog.logger.debug("setting say string: " + sayString);
        putStringPreference(sharedPreferences, "preference_da_alert_say_sentence", sayString);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; that result is not passed back
     * to callers.
     */
    private static void putBooleanPreference(SharedPreferences sharedPreferences, String key, boolean value) {
        sharedPreferences.edit()
                .putBoolean(key, value)
                .commit();
    }

    /**
     * Same synchronous commit as putBooleanPreference, for int values.
     */
    private static void putIntPreference(SharedPreferences sharedPreferences, String key, int value) {
        sharedPreferences.edit()
                .putInt(key, value)
                .commit();
    }

    /**
     * Public unlike the other put helpers, so code outside this class can write any long key with
     * the same synchronous commit.
     */
    public static void putLongPreference(SharedPreferences sharedPreferences, String key, long value) {
        sharedPreferences.edit()
                .putLong(key, value)
                .commit();
    }

    /**
     * A null value removes the key under putString's contract, so setDeepLinkUrl with null makes
     * getDeepLinkUrl return null again.
     */
    private static void putStringPreference(SharedPreferences sharedPreferences, String key, String value) {
        sharedPreferences.edit()
                .putString(key, value)
                .commit();
    }
}
