package app.lambdas;

/**
 * Small string joins shared by the log lines, selections and labels of the app. The methods whose
 * number comes first still put the text first: "text" + number.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    public static String concat(String prefix, long value) {
        return prefix + value;
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String concatInt(int value, String prefix) {
        return prefix + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatNumber(String prefix, long value) {
        return prefix + value;
    }

    public static String concatText(String prefix, String value) {
        return prefix + value;
    }

    public static String format(String prefix, long value) {
        return prefix + value;
    }

    public static String format(int value, String prefix) {
        return prefix + value;
    }

    public static String formatInt(int value, String prefix) {
        return prefix + value;
    }

    public static String formatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String formatPair(String prefix, String value) {
        return prefix + value;
    }

    public static String formatString(String prefix, String value) {
        return prefix + value;
    }

    /**
     * text + value + unit, as in "2 h " after the text built so far.
     */
    public static String formatWithUnit(int value, String text, String unit) {
        return text + value + unit;
    }

    public static String appendInt(int value, String prefix) {
        return prefix + value;
    }

    public static String join(String prefix, String value) {
        return prefix + value;
    }

    public static String join(String prefix, long value) {
        return prefix + value;
    }

    /**
     * prefix + value + suffix, left open so that the caller can append the rest.
     */
    public static StringBuilder join(int value, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    public static String joinNumber(String prefix, long value) {
        return prefix + value;
    }

    public static String joinText(String prefix, String value) {
        return prefix + value;
    }

    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }
}
