package events;

/**
 * Posted by the user-details sync: state 1 when it starts, 2 when it ended successfully and 3
 * when it failed.
 */
public class UserDetailsSyncEvent {

    public final int state;

    public UserDetailsSyncEvent(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "UserDetailsSyncEvent{" + "state=" + this.state + '}';
    }
}
