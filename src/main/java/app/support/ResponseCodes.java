package app.support;

/**
 * The "code" of a reply of the app's server, kept as item numbers 1 to 9 (0 = no known code). Item n
 * stands for the raw code n - 1, as AccountStatus and JobResponseCode show: 1 ok, 2 unexpected
 * error, 3 car was deleted, 4 track was deleted, 5 car was revoked, 6 incorrect track data, 7 job
 * was deleted, 8 job not assigned, 9 data currently processed. Names: q1_2.v.
 */
public final class ResponseCodes {

    private ResponseCodes() {
    }

    /** The first count items, in order: 1, 2, … count. */
    public static int[] values(int count) {
        int[] items = new int[count];
        for (int i = 0; i < count; i++) {
            items[i] = i + 1;
        }
        return items;
    }

    /** The raw code that the server sends for the item. */
    public static int statusCode(int item) {
        return item - 1;
    }

    /** The raw code of the item, as compared with a reply's "code". */
    public static int getCode(int item) {
        return statusCode(item);
    }
}
