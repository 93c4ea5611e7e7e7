package sorting;

import com.synovia.mycartracks.support.drivingassistant.MatchTrackAlert;

import java.util.Comparator;

/**
 * Comparators selected by kind. Kind 12: driving assistant alerts, nearest first, by the distance
 * the alert card shows (the current distance, else the distance); alerts without one come last.
 */
public final class SortComparator implements Comparator<Object> {

    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 12: {
                Double d1 = shownDistance((MatchTrackAlert) o1);
                Double d2 = shownDistance((MatchTrackAlert) o2);
                if (d1 == null) {
                    return d2 == null ? 0 : 1;
                }
                if (d2 == null) {
                    return -1;
                }
                return Double.compare(d1, d2);
            }
            default:
                throw new IllegalStateException("Unknown comparator kind: " + kind);
        }
    }

    private static Double shownDistance(MatchTrackAlert alert) {
        return alert.getCurrentDistance() != null ? alert.getCurrentDistance() : alert.getDistance();
    }
}
