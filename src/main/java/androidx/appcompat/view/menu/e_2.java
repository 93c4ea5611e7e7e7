package androidx.appcompat.view.menu;

/**
 * The app's holder of a map fragment whose map is fitted to the track later (TaskRunnable2 kind
 * 16); t is the MapStatsFragment2.
 */
public final class e_2 {
    public Object t;

    public e_2(Object t) {
        this.t = t;
    }
}
