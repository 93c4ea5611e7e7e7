/*
 * An immutable reading: a value plus an optional count and timestamp. empty() gives 0.0 with null
 * count and null timestamp.
 */
package com.synovia.mycartracks.support;

public final class Measurement {

    public final double value;
    public final Integer count;
    public final Long timestamp;

    public Measurement(Integer count, double value, Long timestamp) {
        this.count = count;
        this.value = value;
        this.timestamp = timestamp;
    }

    public static Measurement empty() {
        return new Measurement(null, 0.0, null);
    }
}
