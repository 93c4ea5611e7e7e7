package com.synovia.mycartracks.support;

/**
 * Receives a time in milliseconds
 */
public interface MillisCallback {

    /**
     * millis is an epoch time in milliseconds, such as the value sent by TimePickerFragment's OK
     * button.
     */
    void accept(long millis);
}
