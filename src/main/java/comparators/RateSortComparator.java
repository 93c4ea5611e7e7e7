package comparators;

import com.synovia.mycartracks.model.MileageRate;

import provider.Track2;

import java.util.Comparator;

/**
 * Merged comparator; the kind picks the order:
 * <ul>
 * <li>0 — mileage rates by effective time, oldest first (MileageRatesWorker: the custom default
 * rate, synced with the earliest effective date, comes first, then the rates per year);</li>
 * <li>4 — mileage rates by effective time, newest first (rate table of the setup step);</li>
 * <li>5 — track list rows by start time, newest first (rows of one day stay adjacent);</li>
 * <li>6 — {year, month} pairs, newest first (the last one is the oldest month loaded).</li>
 * </ul>
 * A rate without an effective time counts as time 0.
 */
public final class RateSortComparator implements Comparator<Object> {
    public final int kind;

    public RateSortComparator(int kind) {
        this.kind = kind;
    }

    private static long effectiveTime(Object rate) {
        Long time = ((MileageRate) rate).getEffectiveTime();
        return time != null ? time : 0L;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return Long.compare(effectiveTime(first), effectiveTime(second));
            case 4:
                return Long.compare(effectiveTime(second), effectiveTime(first));
            case 5:
                return Long.compare(((Track2) second).startTime, ((Track2) first).startTime);
            default: {
                int[] a = (int[]) first;
                int[] b = (int[]) second;
                return a[0] != b[0] ? Integer.compare(b[0], a[0]) : Integer.compare(b[1], a[1]);
            }
        }
    }
}
