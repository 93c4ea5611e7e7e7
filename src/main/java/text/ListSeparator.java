package text;

/**
 * The separator of ids and names joined into one line of text.
 */
public final class ListSeparator {

    public static final String SEPARATOR = ", ";

    private ListSeparator() {
    }
}
