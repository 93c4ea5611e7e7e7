package com.synovia.mycartracks.support;

/**
 * The outcome of the auto-category for a finished track: count is the suggested category (1
 * personal, 0 business; null when no rule decided), value the confidence (the best final score)
 * and timestamp the id of the matched reference track (null when none).
 */
public final class AutoCategoryResult {
    public final Integer count;
    public final double value;
    public final Long timestamp;

    public AutoCategoryResult(Integer count, double value, Long timestamp) {
        this.count = count;
        this.value = value;
        this.timestamp = timestamp;
    }

    /**
     * No suggestion, no confidence and no matched track.
     */
    public static AutoCategoryResult empty() {
        return new AutoCategoryResult(null, 0.0, null);
    }

    @Override
    public String toString() {
        return "AutoCategoryResult{category=" + count + ", confidence=" + value + ", matchedTrackId=" + timestamp + '}';
    }
}
