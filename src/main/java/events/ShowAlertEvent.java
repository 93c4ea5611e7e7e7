package events;

/**
 * Asks the current-drive screen to show the driving-assistant alert with the given uuid.
 */
public class ShowAlertEvent {

    private final String uuid;

    public ShowAlertEvent(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return this.uuid;
    }

    @Override
    public String toString() {
        return "ShowAlertEvent{" + "uuid='" + this.uuid + '\'' + '}';
    }
}
