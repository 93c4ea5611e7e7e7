package events;

/**
 * Tells the current-drive screen the new distance to the driving-assistant alert with the given
 * uuid.
 */
public class ChangeDistanceEvent {

    private final String uuid;
    private final float distance;

    public ChangeDistanceEvent(String uuid, float distance) {
        this.uuid = uuid;
        this.distance = distance;
    }

    public String getUuid() {
        return this.uuid;
    }

    public float getDistance() {
        return this.distance;
    }

    @Override
    public String toString() {
        return "ChangeDistanceEvent{" + "uuid='" + this.uuid + '\'' + ", distance=" + this.distance + '}';
    }
}
