package events;

/**
 * Posted on the default EventBus while a sync runs: state 1 when it starts, 2 when it ended
 * successfully and 3 when it failed.
 */
public class SyncEvent2 {

    public final int state;

    public SyncEvent2(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "SyncEvent2{" + "state=" + this.state + '}';
    }
}
