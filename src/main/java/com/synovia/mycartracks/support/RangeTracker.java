/*
 * Tracks a min and max. The six-argument constructor keeps only its first and last values as min
 * and max.
 */
package com.synovia.mycartracks.support;

public final class RangeTracker {

    public final int mode;
    public double min;
    public double max;

    public RangeTracker(double min, double ignored1, double ignored2, double ignored3, double ignored4, double max) {
        this.mode = 0;
        this.min = min;
        this.max = max;
    }
    
    public RangeTracker() {
        this.mode = 1;
        // The values start at infinity so the first include sets both bounds. For example,
        // including 3 and then 7 gives min 3 and max 7. A NaN input fails both comparisons and
        // changes nothing.
        this.min = Double.POSITIVE_INFINITY;
        this.max = Double.NEGATIVE_INFINITY;
    }

    public void include(double n) {
        if (n < min) {
            min = n;
        }
        if (n > max) {
            max = n;
        }
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 1:
                return "Min: " + this.min + " Max: " + max;
                
            default:
                // Mode 0 falls back to Object.toString, so the bounds appear only for the
                // no-argument constructor.
                return super.toString();
        }
    }
    
}
