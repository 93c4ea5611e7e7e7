package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.GeofenceRewriteCreator;

/**
 * An address rewrite bound to a geofence: addressFrom is shown as addressTo; the columns of
 * GeofenceRewriteContract.
 */
public class GeofenceRewrite implements Parcelable {

    public long id = -1;
    public long geofenceId = -1;
    public long serverId = -1;
    public String addressFrom;
    public String addressTo;
    public String description;
    public long serverCreated;
    public long serverChanged;

    public static final GeofenceRewriteCreator
            CREATOR     = new GeofenceRewriteCreator();

    public final String toString() {
        return "GeofenceRewrite{id=" + this.id + ", geofenceId=" + this.geofenceId + ", serverId=" + this.serverId + ", addressFrom='" + this.addressFrom + '\'' + ", addressTo='" + this.addressTo + '\'' + ", description='" + this.description + '\'' + ", serverCreated=" + this.serverCreated + ", serverChanged=" + this.serverChanged + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeLong(this.geofenceId);
        paramParcel.writeLong(this.serverId);
        paramParcel.writeString(this.addressFrom);
        paramParcel.writeString(this.addressTo);
        paramParcel.writeString(this.description);
        paramParcel.writeLong(this.serverCreated);
        paramParcel.writeLong(this.serverChanged);
    }

    public final int describeContents() {
        return 0;
    }

}
