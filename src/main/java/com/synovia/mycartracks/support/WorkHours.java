/*
 * One day's working time slot with an enabled flag and start and end times; toString lists all
 * four fields.
 */
package com.synovia.mycartracks.support;

public final class WorkHours {
    public int day;
    public boolean enabled;
    public long startTime;
    public long endTime;

    @Override
    public final String toString() {
        return "WorkHours [day=" + day + ", enabled=" + enabled + ", startTime=" + startTime + ", endTime=" + endTime + "]";
    }
}
