package sorting;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders backup dates for the restore list (kind 15): the newest backup comes first.
 */
public final class DateSortComparator implements Comparator<Date> {
    public final int kind;

    public DateSortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Date first, Date second) {
        return second.compareTo(first);
    }
}
