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

    /**
     * The geofence sync type's value as sent to the server ("gt") and passed to GeofenceWorker.
     * The type travels as an int 1..4 (ALERT, REWRITE, JOB, ALL; 4 is the default "all"), see
     * GeofenceWorker: ordinal 0 syncs alerts, 1 rewrites, 2 is refused as a job sync, 3 both.
     */
    public static String f(int geofenceSyncType) {
        switch (geofenceSyncType) {
            case 1:
                return "alert";
            case 2:
                return "rewrite";
            case 3:
                return "job";
            case 4:
                return "all";
            default:
                return null;
        }
    }

    /** The geofence sync type's name, for logging. */
    public static String t(int geofenceSyncType) {
        switch (geofenceSyncType) {
            case 1:
                return "ALERT";
            case 2:
                return "REWRITE";
            case 3:
                return "JOB";
            case 4:
                return "ALL";
            default:
                return "null";
        }
    }

    /**
     * The track category item (1 = BUSINESS, 2 = PERSONAL) of a stored category id (0 = business,
     * 1 = personal, the ordinals of the items); 0 when no item has that id.
     */
    public static int b(int categoryId) {
        for (int item : enums.IntEnums.values(2)) {
            if (enums.IntEnums.ordinal(item) == categoryId) {
                return item;
            }
        }
        return 0;
    }

    /**
     * The name of a push message type (CustomFirebaseMessagingService: item 1..18, its "tg" code is
     * the ordinal). Only GEOFENCE_SYNC ("tg" 3) and MATCH_TRACK_RESULT ("tg" 6) are named where
     * they are handled; the others are given by their "tg" code.
     */
    public static String u(int messageType) {
        int code = enums.IntEnums.ordinal(messageType);
        switch (code) {
            case 3:
                return "GEOFENCE_SYNC";
            case 6:
                return "MATCH_TRACK_RESULT";
            default:
                return String.valueOf(code);
        }
    }
}
