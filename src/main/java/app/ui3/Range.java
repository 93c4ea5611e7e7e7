/*
 * Tracks a min and max that start at positive and negative infinity; hasBounds is true only once
 * both have moved off those values.
 */
package app.ui3;

public final class Range {
    public double min = Double.POSITIVE_INFINITY;
    public double max = Double.NEGATIVE_INFINITY;

    public final boolean hasBounds() {
        return min != Double.POSITIVE_INFINITY &&
               max != Double.NEGATIVE_INFINITY;
    }

    @Override
    public final String toString() {
        return "Min: " + min + " Max: " + max;
    }
}
