package com.google.android.gms.internal.contextmanager;

import app.support.ResponseCodes;

/**
 * The app's helpers for the server's reply codes (ResponseCodes items 1 to 9; 0 = unknown code).
 */
public final class q1_2 {

    private static final String[] RESPONSE_CODE_NAMES = {
            "OK", "UNEXPECTED_ERROR", "CAR_WAS_DELETED", "TRACK_WAS_DELETED", "CAR_WAS_REVOKED",
            "INCORRECT_TRACK_DATA", "JOB_WAS_DELETED", "JOB_NOT_ASSIGNED", "DATA_CURRENTLY_PROCESSED"
    };

    private q1_2() {
    }

    /** The item of a raw reply "code"; 0 when no item has that code. */
    public static int a(int code) {
        for (int item : ResponseCodes.values(RESPONSE_CODE_NAMES.length)) {
            if (ResponseCodes.statusCode(item) == code) {
                return item;
            }
        }
        return 0;
    }

    /** The name of a reply code item, "null" for 0. */
    public static String v(int item) {
        if (item < 1 || item > RESPONSE_CODE_NAMES.length) {
            return "null";
        }
        return RESPONSE_CODE_NAMES[item - 1];
    }

    /** The name of a sync reply's code item (ServerSync). */
    public static String r(int item) {
        return v(item);
    }
}
