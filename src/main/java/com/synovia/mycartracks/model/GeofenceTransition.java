package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.GeofenceTransitionCreator;

/**
 * One enter/exit of a geofence by a car, waiting to be synced; the columns of
 * GeofenceTransitionContract.
 */
public class GeofenceTransition implements Parcelable {

    public long id = -1;
    public long geofenceId = -1;
    public String geofenceType;
    public long transitionTime;
    public int transitionType;
    public int sync;
    public long carId = -1;

    public static final GeofenceTransitionCreator
            CREATOR     = new GeofenceTransitionCreator();

    public final String toString() {
        return "GeofenceTransition{id=" + this.id + ", geofenceId=" + this.geofenceId + ", geofenceType='" + this.geofenceType + '\'' + ", transitionTime=" + this.transitionTime + ", transitionType=" + this.transitionType + ", sync=" + this.sync + ", carId=" + this.carId + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeLong(this.geofenceId);
        paramParcel.writeString(this.geofenceType);
        paramParcel.writeLong(this.transitionTime);
        paramParcel.writeInt(this.transitionType);
        paramParcel.writeInt(this.sync);
        paramParcel.writeLong(this.carId);
    }

    public final int describeContents() {
        return 0;
    }

}
