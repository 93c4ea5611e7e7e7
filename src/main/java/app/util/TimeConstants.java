/*
 * Computes, once at class load, epoch-millisecond timestamps for 8:00, 16:00 and 18:00 on the load
 * day in the default time zone, plus a set of interval values.
 */
package app.util;

import java.util.Calendar;

// Time-of-day constants and interval values
public abstract class TimeConstants {
    public static final long
               morningMillis;  // 8am today
    public static final long
               eveningMillis;  // 6pm today
    public static final long
               afternoonMillis;  // 4pm today

    public static final IntervalSet
               intervals;

    static {
        // 8am
        Calendar calendar = Calendar.getInstance();
        // Milliseconds keep their current value, so loading at 10:15:42.317 yields 08:00:00.317.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Fixed for the process lifetime; after midnight these still refer to the earlier day.
        morningMillis = calendar.getTimeInMillis();

        // 4pm
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        afternoonMillis = calendar.getTimeInMillis();

        // set of available intervals
        intervals = new IntervalSet();

        // Ints autobox to Integer in this raw set, so contains must be given an Integer, not a
        // Long, to match.
        intervals.add(10);
        intervals.add(20);
        intervals.add(30);
        intervals.add(60);
        intervals.add(300);

        // 6pm
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        eveningMillis = calendar.getTimeInMillis();
    }
}
