/*
 * Turns durations in milliseconds and speeds in metres per second into display strings, and wraps
 * text in CDATA sections. Some formatters are plain, others add localized unit labels from the
 * context's string resources. splitDuration is the shared step: each duration formatter reads its
 * seconds, minutes and hours.
 */
package compat;

import android.content.Context;

import com.synovia.mycartracks.R;

import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;
import java.util.regex.Pattern;

import text.DataBuilder;

public final class TrackFormatter {
    public final Context context;
    public static final int numberFormat;

    static {
        numberFormat = 0;
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").setTimeZone(new SimpleTimeZone(0, "UTC"));
        Pattern.compile("^(\\.\\d+)?(?:Z|([+-])(\\d{2}):(\\d{2}))?$");
    }

    public TrackFormatter(Context context) {
        this.context = context;
    }

    /**
     * Returns {seconds, minutes, hours}. The sub-second remainder is dropped and hours are not
     * wrapped, so 3,725,400 ms gives {5, 2, 1}.
     */
    public static int[] splitDuration(long duration) {
        if (duration >= 0) {
            int[] result = new int[3];
            long seconds2 = duration / 1000;
            result[0] = (int) (seconds2 % 60);
            int minutes2 = (int) (seconds2 / 60);
            result[1] = minutes2 % 60;
            result[2] = minutes2 / 60;
            return result;
        }
        // Negative input splits the magnitude and negates all three parts, so -61,000 ms gives
        // {-1, -1, 0}.
        int[] result2 = splitDuration(duration * -1);
        result2[0] = result2[0] * -1;
        result2[1] = result2[1] * -1;
        result2[2] = result2[2] * -1;
        return result2;
    }

    /**
     * Works on the magnitude and skips zero seconds and leading zero units. Minutes are printed
     * whenever hours are, even when zero: 65,000 ms gives "1m:5s", 3,605,000 ms gives "1h:0m:5s"
     * and 0 gives "0s".
     */
    public static String formatShortDuration(long duration) {
        int[] parts = splitDuration(duration < 0 ? -duration : duration);
        int seconds = parts[0];
        int minutes = parts[1];
        int hours = parts[2];
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours);
            builder.append("h");
            if (minutes > 0 || seconds > 0) {
                builder.append(":");
            }
        }
        if (minutes > 0 || hours > 0) {
            builder.append(minutes);
            builder.append("m");
            if (seconds > 0) {
                builder.append(":");
            }
        }
        if (seconds > 0 || (hours == 0 && minutes == 0)) {
            builder.append(seconds);
            builder.append("s");
        }
        return builder.toString();
    }

    /**
     * Shows hours and minutes when hours are nonzero, otherwise minutes and seconds. The singular
     * label is used only for exactly 1, so 3,725,400 ms gives "1 hour 2 minutes" in the resource
     * wording.
     */
    public final String formatDuration(long duration) {
        int[] parsedTime = splitDuration(duration);
        int seconds = parsedTime[0];
        int minutes = parsedTime[1];
        int hours = parsedTime[2];
        String secondsLabel = this.context.getString(seconds == 1 ? R.string.second : R.string.seconds);
        String minutesLabel = this.context.getString(minutes == 1 ? R.string.minute : R.string.minutes);
        String hoursLabel = this.context.getString(hours == 1 ? R.string.hour : R.string.hours);
        StringBuilder result = new StringBuilder();
        if (hours != 0) {
            result.append(hours).append(" ").append(hoursLabel).append(" ").append(minutes).append(" ").append(minutesLabel);
        } else {
            result.append(minutes).append(" ").append(minutesLabel).append(" ").append(seconds).append(" ").append(secondsLabel);
        }
        return result.toString();
    }

    /**
     * metric and imperial are string resource ids for the line label, and the result ends in an
     * HTML line break. With metricUnits it shows km/h with mph in parentheses, otherwise pace in
     * minutes per km and per mile. For example, 10 m/s is 36.00 km/h (22.4 mph), and its pace is
     * 60/36 = 1.67 min/km.
     */
    public final String formatSpeed(double speed, int metric, int imperial, boolean metricUnits) {
        double metricSpeed = (3.6d * speed);
        double imperialSpeed = (0.621371192d * metricSpeed);
        String result;
        if (metricUnits) {
            result = String.format("%s: %.2f %s (%.1f %s)<br>", new Object[]{this.context.getString(metric), Double.valueOf(metricSpeed), this.context.getString(R.string.kilometer_per_hour), Double.valueOf(imperialSpeed), this.context.getString(R.string.mile_per_hour)});
        } else {
            double metricPace, imperialPace;
            // A zero speed gives zero pace instead of dividing by zero.
            if (speed == 0.0d) {
                metricPace = 0.0d;
                imperialPace = 0.0d;
            } else {
                metricPace = 60.0d / metricSpeed;
                imperialPace = 60.0d / imperialSpeed;
            }
            result = String.format("%s: %.2f %s (%.1f %s)<br>", new Object[]{this.context.getString(imperial), Double.valueOf(metricPace), this.context.getString(R.string.min_per_kilometer), Double.valueOf(imperialPace), this.context.getString(R.string.min_per_mile)});
        }
        return result;
    }

    /**
     * Each "]]>" inside content is split across two CDATA sections, so no section closes early.
     * content must not be null.
     */
    public static String wrapInCdata(String content) {
        return DataBuilder.concat("<![CDATA[", content.replaceAll("]]>", "]]]]><![CDATA[>"), "]]>");
    }

    /**
     * Gives m:ss, or h:mm:ss when hours are positive, so 3,725,400 ms gives "1:02:05" and 65,000
     * ms gives "1:05".
     */
    public static String formatHms(long duration) {
        int[] parsedTime = splitDuration(duration);
        StringBuilder result = new StringBuilder();
        if (parsedTime[2] > 0) {
            result.append(parsedTime[2]);
            result.append(':');
            if (parsedTime[1] <= 9) {
                result.append("0");
            }
        }
        result.append(parsedTime[1]);
        result.append(':');
        if (parsedTime[0] <= 9) {
            result.append("0");
        }
        result.append(parsedTime[0]);
        return result.toString();
    }
}
