package com.synovia.mycartracks.model;

/**
 * The "code" of a server reply: 0 when the request succeeded, 1 on an unexpected server error.
 */
public enum BatteryResponseCode {
    OK(0),
    UNEXPECTED_ERROR(1);

    public final int code;

    BatteryResponseCode(int code) {
        this.code = code;
    }

    /**
     * Returns null for a code that has no constant.
     */
    public static BatteryResponseCode fromCode(int code) {
        for (BatteryResponseCode responseCode : BatteryResponseCode.values()) {
            if (responseCode.code == code) {
                return responseCode;
            }
        }
        return null;
    }
}
