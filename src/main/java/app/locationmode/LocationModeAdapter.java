package app.locationmode;

import app.platform.PlatformAdapter;

/**
 * Android 4.4 (API 19) and later: location is switched by the system location mode
 * (Settings.Secure.LOCATION_MODE), so the screens name the location mode in their messages.
 */
public class LocationModeAdapter extends PlatformAdapter {
}
