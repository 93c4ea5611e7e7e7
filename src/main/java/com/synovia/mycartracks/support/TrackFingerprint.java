package com.synovia.mycartracks.support;

import android.location.Location;

import java.util.Calendar;

/**
 * What the auto-category compares between two tracks: where a track starts and ends, the heading
 * from start to end, its length and when it starts (minute of the day and day of the week).
 */
public class TrackFingerprint {

    public final double startLatitude;
    public final double startLongitude;
    public final double endLatitude;
    public final double endLongitude;

    /** Heading from start to end in degrees 0..360; -1 when start and end are the same place. */
    public final double direction;

    /** Total distance in metres. */
    public final double distance;

    /** Minute of the day of the start, 0..1439. */
    public final int startMinute;

    /** Day of the week of the start, Monday 0 to Sunday 6 (5 and 6 are the weekend). */
    public final int dayOfWeek;

    public TrackFingerprint(Location start, Location end, double distance, long startTime) {
        this.startLatitude = start.getLatitude();
        this.startLongitude = start.getLongitude();
        this.endLatitude = end.getLatitude();
        this.endLongitude = end.getLongitude();
        if (start.distanceTo(end) == 0.0F) {
            this.direction = -1.0;
        } else {
            this.direction = (start.bearingTo(end) + 360.0) % 360.0;
        }
        this.distance = distance;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        this.startMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Calendar counts Sunday 1 to Saturday 7.
        this.dayOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }
}
