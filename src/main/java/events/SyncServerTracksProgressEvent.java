package events;

/**
 * Posted while the tracks are fetched from the server: done is the number of tracks handled since
 * the last event, total the number the fetch will reach (0 when not known yet).
 */
public class SyncServerTracksProgressEvent {

    public final int done;
    public final long total;

    public SyncServerTracksProgressEvent(int done, long total) {
        this.done = done;
        this.total = total;
    }

    @Override
    public String toString() {
        return "SyncServerTracksProgressEvent{" + "done=" + this.done + ", total=" + this.total + '}';
    }
}
