/*
 * A job record that moves between Android components as a Parcelable. writeToParcel lays the
 * fields down in a fixed order and JobCreator (CREATOR) has to read them back in that same order,
 * so any added, removed or reordered field must change both together. The id fields start at -1,
 * meaning no value yet, and the getters and setSync are the accessors callers use.
 */
package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.JobCreator;

/**
 * One job: where (geofence), for whom (customer), who created it and who it is assigned to, the
 * planned and real times and its state label (see JobState); the columns of JobContract.
 */
public class Job implements Parcelable {

    /**
     * -1 marks a job with no local row yet; geofenceId, customerId and serverId use the same -1
     * for "no link" or "no server copy".
     */
    public long id = -1;
    public long geofenceId = -1;
    public long customerId = -1;
    public long serverId = -1;
    public long serverCreated;
    public long serverChanged;
    public int sync;
    public String description;
    public String createUser;
    public String assignedUsers;
    public long startTime;
    public long endTime;
    public long dueDate;
    public long durationEstimated;
    /**
     * A free-text label rather than an enum value; AppUtils.getStateLabel turns a label such as
     * "in_progress" into "In progress" for display.
     */
    public String state;
    public long realStartTime;
    public long realEndTime;

    /**
     * Android finds the public static field named CREATOR by reflection when it rebuilds a Job
     * from a Parcel, so the field's name and modifiers must not change.
     */
    public static final JobCreator
            CREATOR     = new JobCreator();

    public long getId() {
        return this.id;
    }

    public long getGeofenceId() {
        return this.geofenceId;
    }

    public long getCustomerId() {
        return this.customerId;
    }

    public long getServerId() {
        return this.serverId;
    }

    public String getCreateUser() {
        return this.createUser;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public final String toString() {
        return "Job{id=" + this.id + ", geofenceId=" + this.geofenceId + ", customerId=" + this.customerId + ", serverId=" + this.serverId + ", serverCreated=" + this.serverCreated + ", serverChanged=" + this.serverChanged + ", sync=" + this.sync + ", description='" + this.description + '\'' + ", createUser='" + this.createUser + '\'' + ", assignedUsers='" + this.assignedUsers + '\'' + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", dueDate=" + this.dueDate + ", durationEstimated=" + this.durationEstimated + ", state='" + this.state + '\'' + ", realStartTime=" + this.realStartTime + ", realEndTime=" + this.realEndTime + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeLong(this.geofenceId);
        paramParcel.writeLong(this.customerId);
        paramParcel.writeLong(this.serverId);
        paramParcel.writeLong(this.serverCreated);
        paramParcel.writeLong(this.serverChanged);
        // sync is the only int in the sequence, and every other number is a long; if the reader's
        // type at this position differs, all later values are read from the wrong bytes.
        paramParcel.writeInt(this.sync);
        paramParcel.writeString(this.description);
        paramParcel.writeString(this.createUser);
        paramParcel.writeString(this.assignedUsers);
        paramParcel.writeLong(this.startTime);
        paramParcel.writeLong(this.endTime);
        paramParcel.writeLong(this.dueDate);
        paramParcel.writeLong(this.durationEstimated);
        paramParcel.writeString(this.state);
        paramParcel.writeLong(this.realStartTime);
        paramParcel.writeLong(this.realEndTime);
    }

    /**
     * 0 because none of the written values is a file descriptor.
     */
    public final int describeContents() {
        return 0;
    }

}
