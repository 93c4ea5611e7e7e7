package bluetooth;

/**
 * The measurements of a sensor tag, by the type code of its TagValue (1, 2, 3). The name is the
 * key a TrackpointSensor row is stored under.
 */
public enum SensorKey {
    TEMPERATURE(1),
    HUMIDITY(2),
    PRESSURE(3);

    public final int type;

    SensorKey(int type) {
        this.type = type;
    }

    /**
     * The key of a type code, or null for an unknown code.
     */
    public static String nameOf(int type) {
        for (SensorKey key : values()) {
            if (key.type == type) {
                return key.name();
            }
        }
        return null;
    }
}
