package com.synovia.mycartracks.model;

/**
 * Which geofences a sync asks the server for. The value travels in intents and as "gt" in the
 * request and in push messages, always lower case.
 */
public enum GeofenceSyncType {
    ALL("all"),
    ALERT("alert"),
    REWRITE("rewrite"),
    JOB("job");

    public final String value;

    GeofenceSyncType(String value) {
        this.value = value;
    }

    /**
     * Returns null when no type has the given value.
     */
    public static GeofenceSyncType fromValue(String value) {
        for (GeofenceSyncType type : GeofenceSyncType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
