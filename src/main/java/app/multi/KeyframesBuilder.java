/*
 * Collects keyframes in an IntKeyMap keyed by integer timestamp, each entry holding the given
 * Float with the default easing, over a duration that starts at 300.
 */
package app.multi;

import collection.IntKeyMap;
import collection.IntKeyMaps;

public final class KeyframesBuilder {
    public final IntKeyMap keyframes;
    public int durationMillis;

    public KeyframesBuilder() {
        this.durationMillis = 300;
        IntKeyMap empty = IntKeyMaps.EMPTY;
        this.keyframes = new IntKeyMap();
    }

    /**
     * Returns the stored entry so the caller can keep adjusting it after insertion.
     */
    public final StatsCallback at(int timeStamp, Float velocity) {
        StatsCallback statsCallback = new StatsCallback(velocity, Easings.DEFAULT);
        this.keyframes.put(timeStamp, statsCallback);
        return statsCallback;
    }
}
