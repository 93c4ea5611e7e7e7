package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.GeofenceCreator;

/**
 * A circular area (centre and radius in metres) watched for transitions; the columns of
 * GeofenceContract.
 */
public class Geofence implements Parcelable {

    public long id = -1;
    public double latitude;
    public double longitude;
    public float radius;
    public long expirationDuration;
    public int transitionType;

    public static final GeofenceCreator
            CREATOR     = new GeofenceCreator();

    public final String toString() {
        return "Geofence{id=" + this.id + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", radius=" + this.radius + ", expirationDuration=" + this.expirationDuration + ", transitionType=" + this.transitionType + '}';
    }

    /**
     * The write order here must match the order CREATOR reads the values back, since a Parcel
     * carries no field names.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeDouble(this.latitude);
        paramParcel.writeDouble(this.longitude);
        paramParcel.writeFloat(this.radius);
        paramParcel.writeLong(this.expirationDuration);
        paramParcel.writeInt(this.transitionType);
    }

    public final int describeContents() {
        return 0;
    }

}
