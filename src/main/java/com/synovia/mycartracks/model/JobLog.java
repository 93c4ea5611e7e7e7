package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.JobLogCreator;

/**
 * One time log of a job, from startTime to endTime; the columns of JobLogContract (visible is
 * stored in the sync column).
 */
public class JobLog implements Parcelable {

    public long id = -1;
    public long jobId = -1;
    public long serverId = -1;
    public long serverCreated;
    public long serverChanged;
    public int visible;
    public String createUser;
    public long startTime;
    public long endTime;
    public String description;

    public static final JobLogCreator
            CREATOR     = new JobLogCreator();

    public long getServerId() {
        return this.serverId;
    }

    public long getServerCreated() {
        return this.serverCreated;
    }

    public long getServerChanged() {
        return this.serverChanged;
    }

    public int getVisible() {
        return this.visible;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public final String toString() {
        return "JobLog{id=" + this.id + ", jobId=" + this.jobId + ", serverId=" + this.serverId + ", serverCreated=" + this.serverCreated + ", serverChanged=" + this.serverChanged + ", visible=" + this.visible + ", createUser='" + this.createUser + '\'' + ", startTime=" + this.startTime + ", endTime=" + this.endTime + ", description='" + this.description + '\'' + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeLong(this.jobId);
        paramParcel.writeLong(this.serverId);
        paramParcel.writeLong(this.serverCreated);
        paramParcel.writeLong(this.serverChanged);
        paramParcel.writeInt(this.visible);
        paramParcel.writeString(this.createUser);
        paramParcel.writeLong(this.startTime);
        paramParcel.writeLong(this.endTime);
        paramParcel.writeString(this.description);
    }

    public final int describeContents() {
        return 0;
    }

}
