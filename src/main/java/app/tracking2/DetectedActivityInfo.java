/*
 * Immutable record of one detected activity reading: the numeric type and its display name, the
 * confidence, a code for the source that produced it, and the moment the object was built. The
 * toString output is used for logging.
 */
package app.tracking2;

import java.util.Date;

public final class DetectedActivityInfo {
    public final String activityTypeAsString;
    public final int activityType;
    public final Date time;
    public final int confidence;
    /**
     * Source code 1 prints as ACTIVITY_RECOGNITION, 2 as FENCE and 3 as SNAPSHOT; toString prints
     * "null" for any other value.
     */
    public final int fromApi;

    public DetectedActivityInfo(int activityType, int confidence, int fromApi, String activityTypeAsString) {
        this.activityType = activityType;
        this.activityTypeAsString = activityTypeAsString;
        this.confidence = confidence;
        this.fromApi = fromApi;
        // The time comes from construction, not from any argument, so it marks when the record was
        // made.
        this.time = new Date();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ActivityConfidence [");

        builder.append("activityType=").append(this.activityType).append(", ");
        builder.append("activityTypeAsString=").append(this.activityTypeAsString).append(", ");
        builder.append("confidence=").append(this.confidence).append(", ");
        builder.append("fromApi=");

        String source = this.fromApi == 1 ? "ACTIVITY_RECOGNITION" : (this.fromApi == 2 ? "FENCE" : (this.fromApi == 3 ? "SNAPSHOT" : "null"));

        builder.append(source);
        builder.append(", ");
        builder.append("time=").append(this.time).append(']');

        return builder.toString();
    }
}
