/*
 * Serializable value holder for one detected activity: its numeric type, that type's name, a
 * confidence value and a time, all printed by toString.
 */
package com.synovia.mycartracks.support;

import java.io.Serializable;
import java.util.Date;

public final class ActivityRecord implements Serializable {
    public int activityType;
    public String activityTypeName;
    public int confidence;
    public Date time;

    @Override
    public final String toString() {
        return "DetectedActivity [activityType=" + this.activityType + ", activityTypeAsString=" + this.activityTypeName + ", confidence=" + this.confidence + ", time=" + this.time + "]";
    }
}
