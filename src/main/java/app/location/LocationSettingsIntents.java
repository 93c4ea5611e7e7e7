package app.location;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * The system's location mode (Settings.Secure.LOCATION_MODE) as the map screens read it to word
 * their messages and pick a settings screen; SETTINGS_URI is that setting's address, which the
 * location helper watches.
 */
public final class LocationSettingsIntents {

    public static final Uri SETTINGS_URI = Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE);

    private LocationSettingsIntents() {
    }

    /** The current location mode; 0 (LOCATION_MODE_OFF) when location is off or the value is unset. */
    public static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
    }
}
