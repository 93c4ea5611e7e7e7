/*
 * Holds a shared date-and-time pattern: month/day/year, the literal word "at", then 24-hour hours
 * and minutes.
 */
package com.synovia.mycartracks.support;

import java.text.SimpleDateFormat;

public abstract class DateFormats {

    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm");

    static {
        new SimpleDateFormat("MM/dd/yyyy");
    }
}
