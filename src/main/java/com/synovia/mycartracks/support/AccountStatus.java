/*
 * Account status values, each carrying a fixed integer code of 0, 1 or 2.
 */
package com.synovia.mycartracks.support;

public enum AccountStatus {
    OK(0),
    UNEXPECTED_ERROR(1),
    ACCOUNT_ID_NOT_EXISTS(2);

    public final int code;

    AccountStatus(int code) {
        this.code = code;
    }
}
