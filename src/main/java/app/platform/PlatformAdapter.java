package app.platform;

/**
 * What the running Android version offers the location screens. This base kind is for versions
 * without the system location mode setting (before 4.4); see LocationModeAdapter.
 */
public class PlatformAdapter {
}
