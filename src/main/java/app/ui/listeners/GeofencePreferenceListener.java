/*
 * Reacts to the geofence on/off preference. Turning it on activates geofences, starts a sync for
 * the stored user email and records the sync time. Turning it off deactivates all jobs and then
 * deactivates the geofences that have alerts stored in the content provider.
 */
package app.ui.listeners;

import android.content.SharedPreferences;
import android.preference.Preference;

import app.geofence.GeofenceHelper;
import app.mycartracks.provider.MyTracksProviderUtilsImpl;
import com.synovia.mycartracks.activity.GeofenceSettingsActivity;
import com.synovia.mycartracks.model.GeofenceAlert;
import com.synovia.mycartracks.support.AppUtils;
import app.logging.AppLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Listens for when the geofence settings are changed. Should activate or deactivate all geofences as necessary.
 */
public final class GeofencePreferenceListener implements
        Preference.OnPreferenceChangeListener {
    public final GeofenceSettingsActivity activity;

    public GeofencePreferenceListener(GeofenceSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        AppLog.logger.debug("geofencesEnabledPreference.onPreferenceChange(): " + obj, new Object[0]);
        // The new value must be a Boolean: a null value fails on unboxing and any other type fails
        // the cast.
        boolean booleanValue = (Boolean) obj;
        GeofenceHelper geofenceHelper = new GeofenceHelper(activity);
        if (booleanValue) {
            geofenceHelper.activateAllGeofences(true);
            SharedPreferences sharedPreferences =
                    activity.getSharedPreferences("com.synovia.mycartracks", 0);
            GeofenceHelper.syncGeofences(false, AppUtils.getUserEmail(sharedPreferences), 4);
            // Stores the current time as the last sync time right after the sync starts, in the
            // same preferences the email was read from.
            AppUtils.setLastGeofenceSyncTime(new Date().getTime(), sharedPreferences);
            return true;
        }
        AppLog.logger.debug("GeofenceHelper.deactivateAllGeofences()", new Object[0]);
        geofenceHelper.deactivateAllJobs();
        ArrayList<Long> alertGeofenceIds = new ArrayList<>();
        // One id is added for each alert, so a geofence with several alerts appears several times
        // in the list.
        for (GeofenceAlert alert : new MyTracksProviderUtilsImpl(activity.getContentResolver(), 22).queryGeofenceAlerts(null, null)) {
            alertGeofenceIds.add(alert.geofenceId);
        }
        geofenceHelper.deactivateGeofences(alertGeofenceIds);
        // Both branches return true, which lets the preference keep the new value.
        return true;
    }
}
