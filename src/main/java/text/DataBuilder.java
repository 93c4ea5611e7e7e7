package text;

/**
 * String joining helper: concat(a, b, c) gives the three parts in order.
 */
public final class DataBuilder {

    private DataBuilder() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
