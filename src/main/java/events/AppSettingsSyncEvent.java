package events;

/**
 * Posted by the app-settings sync: state 1 when it starts, 2 when it ended successfully and 3
 * when it failed.
 */
public class AppSettingsSyncEvent {

    public final int state;

    public AppSettingsSyncEvent(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "AppSettingsSyncEvent{" + "state=" + this.state + '}';
    }
}
