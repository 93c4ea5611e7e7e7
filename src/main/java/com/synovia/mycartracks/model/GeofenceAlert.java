package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.GeofenceAlertCreator;

/**
 * An alert the server set on a geofence, valid until validTo; the columns of
 * GeofenceAlertContract.
 */
public class GeofenceAlert implements Parcelable {

    public long id = -1;
    public long geofenceId = -1;
    public long serverId = -1;
    public long validTo;
    public long serverCreated;
    public long serverChanged;

    public static final GeofenceAlertCreator
            CREATOR     = new GeofenceAlertCreator();

    public final String toString() {
        return "GeofenceAlert{id=" + this.id + ", geofenceId=" + this.geofenceId + ", serverId=" + this.serverId + ", validTo=" + this.validTo + ", serverCreated=" + this.serverCreated + ", serverChanged=" + this.serverChanged + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeLong(this.geofenceId);
        paramParcel.writeLong(this.serverId);
        paramParcel.writeLong(this.validTo);
        paramParcel.writeLong(this.serverCreated);
        paramParcel.writeLong(this.serverChanged);
    }

    public final int describeContents() {
        return 0;
    }

}
