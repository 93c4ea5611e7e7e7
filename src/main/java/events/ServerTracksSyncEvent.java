package events;

/**
 * Posted while the tracks are fetched from the server: state 1 when fetching starts, 2 when it
 * ended successfully and 3 when it failed.
 */
public class ServerTracksSyncEvent {

    public final int state;

    public ServerTracksSyncEvent(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "ServerTracksSyncEvent{" + "state=" + this.state + '}';
    }
}
