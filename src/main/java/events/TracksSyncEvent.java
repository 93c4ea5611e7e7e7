package events;

/**
 * Posted while the tracks are sent to the server: state 1 when sending starts, 2 when it ended
 * successfully and 3 when it failed.
 */
public class TracksSyncEvent {

    public final int state;

    public TracksSyncEvent(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "TracksSyncEvent{" + "state=" + this.state + '}';
    }
}
