package sorting;

import java.util.Comparator;

import provider.StatusRecord;

/**
 * Orders the location shares of the share list (kind 16) by when they expire (startTime holds the
 * expiry), the one expiring first on top.
 */
public final class SwitchComparator implements Comparator<StatusRecord> {
    public final int kind;

    public SwitchComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(StatusRecord first, StatusRecord second) {
        return Long.compare(first.startTime, second.startTime);
    }
}
