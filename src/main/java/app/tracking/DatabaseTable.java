package app.tracking;

/**
 * Identifiers for data tables and preferences.
 */
public enum DatabaseTable {

    /**
     * Track table.
     */
    TRACKS_TABLE,

    /**
     * Way points table.
     */
    WAYPOINTS_TABLE,
    /**
     * Table for sampled in track points.
     */
    SAMPLED_IN_TRACK_POINTS_TABLE,
    /**
     * Table for sampled out track points.
     */
    SAMPLED_OUT_TRACK_POINTS_TABLE,
    /**
     * Not a table. Lets preference changes share the identifiers used for tables.
     */
    PREFERENCE
}
