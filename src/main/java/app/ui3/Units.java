/*
 * Static helpers that format numbers, distances, durations and speeds for display. The distance
 * and speed helpers take meters or meters per second and a metric flag, convert to kilometers,
 * meters, miles or feet, and either format through string resources or return a two-element array
 * of number text and unit label. Non-finite input yields the unknown string or a null number part.
 * The ISO 8601 formats are built once, in UTC.
 */
package app.ui3;

import android.content.Context;

import com.synovia.mycartracks.R;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public abstract class Units {

    public static final int NONE = 0;
    private static final DateFormat ISO_8601_MILLISECOND;
    private static final DateFormat ISO_8601;
    private static final Pattern ISO_8601_PATTERN;

    static {
        ISO_8601_MILLISECOND = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        ISO_8601_PATTERN = Pattern.compile("^(\\.\\d+)?(?:Z|([+-])(\\d{2}):(\\d{2}))?$");

        ISO_8601_MILLISECOND.setTimeZone(TimeZone.getTimeZone("UTC"));
        ISO_8601.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String formatNumber(double number) {
        // limit to max. 2 decimal places
        String text = String.format(Locale.getDefault(), "%1$,.2f", number);
        // remove unnecessary digits
        text = text.replaceAll("[0]*$", "");
        // After trailing zeros go, a dangling decimal separator is dropped; in an English locale
        // 1234.5 gives "1,234.50" then "1,234.5", and 3.0 gives "3.00", "3." then "3".
        text = text.replaceAll(Pattern.quote(String.valueOf(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator())) + "$", "");
        return text;
    }

    public static String formatDistance(Context context, double meters, boolean isMetric) {
        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            return context.getString(R.string.unknown);
        }

        if (isMetric) {
            // Kilometers take over above 500 m, e.g. 1500 m shows as 1.5 km; miles take over above
            // half a mile, about 805 m.
            if (meters > 500.0) {
                return context.getString(R.string.value_float_kilometer, meters * 0.001);
            } else {
                return context.getString(R.string.value_float_meter, meters);
            }
        } else {
            double miles = 0.000621371192 * meters;
            if (miles > 0.5) {
                return context.getString(R.string.value_float_mile, miles);
            } else {
                return context.getString(R.string.value_float_feet, meters * 3.28083989376);
            }
        }
    }

    public static String formatDuration(long milliseconds) {
        if (milliseconds < 0) {
            return "-";
        }

        long hours = 0;
        long minutes = 0;
        // Milliseconds are truncated to whole seconds, e.g. 3725999 gives 3725 s, split into 1 h,
        // 2 min and 5 s and shown as 1:02:05; under an hour the form is mm:ss.
        long seconds = (long) (milliseconds * (1.0 / 1000.0));
        if (seconds >= 3600L) {
            hours = seconds / 3600L;
            seconds -= hours * 3600L;
        }
        if (seconds >= 60L) {
            minutes = seconds / 60L;
            seconds -= minutes * 60L;
        }

        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    public static String[] distanceParts(Context context, double meters, boolean isMetric) {
        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            // For non-finite input the number part is null while the unit label still follows the
            // metric flag.
            return new String[]{null, isMetric ? context.getString(R.string.meter) : context.getString(R.string.feet)};
        }

        String[] parts = new String[2];
        if (isMetric) {
            // Unlike formatDistance, kilometers start above 1000 m and miles above one mile,
            // 1609.344 m.
            if (meters > 1000.0) {
                parts[0] = formatNumber(meters * 0.001);
                parts[1] = context.getString(R.string.kilometer);
            } else {
                parts[0] = formatNumber(meters);
                parts[1] = context.getString(R.string.meter);
            }
        } else {
            if (meters > 1609.344) {
                parts[0] = formatNumber(meters * 0.000621371192);
                parts[1] = context.getString(R.string.mile);
            } else {
                parts[0] = formatNumber(meters * 3.28083989376);
                parts[1] = context.getString(R.string.feet);
            }
        }
        return parts;
    }

    public static String[] speedParts(Context context, double metersPerSecond, boolean isMetric) {
        String[] parts = new String[2];
        parts[1] = isMetric ? context.getString(R.string.kilometer_per_hour) : context.getString(R.string.mile_per_hour);
        if (Double.isNaN(metersPerSecond) || Double.isInfinite(metersPerSecond)) {
            parts[0] = null;
        } else {
            if (isMetric) {
                // Meters per second times 3.6 is km/h, and a further 0.621371192 gives mph; e.g.
                // 10 m/s is 36 km/h or about 22.37 mph.
                parts[0] = formatNumber(metersPerSecond * 3.6);
            } else {
                parts[0] = formatNumber(metersPerSecond * 3.6 * 0.621371192);
            }
        }
        return parts;
    }


}
