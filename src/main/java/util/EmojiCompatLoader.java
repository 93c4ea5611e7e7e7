package util;

import android.location.Location;
import android.util.Base64;

/**
 * Small helpers of the stats screens and the sensor-tag decoder: whether a fix is too old to
 * count as the current position, and the bytes of a URL-safe Base64 text.
 */
public final class EmojiCompatLoader {

    /** A fix older than this no longer counts as the current position. */
    public static final long MAX_LOCATION_AGE_MS = 60 * 1000L;

    private EmojiCompatLoader() {
    }

    /** True for a missing fix or one taken more than a minute ago. */
    public static boolean isStale(Location location) {
        return location == null || System.currentTimeMillis() - location.getTime() > MAX_LOCATION_AGE_MS;
    }

    /** The bytes of URL-safe Base64 text, with or without padding; throws IllegalArgumentException on bad input. */
    public static byte[] toBytes(String encoded) {
        return Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
