/*
 * One typed reading tied to a trackpoint by trackpointId: a key names it, and typed value slots
 * hold its data, with the boolean kept as an int. It travels between Android components as a
 * Parcelable. writeToParcel fixes the field order and the public CREATOR, a
 * TrackpointSensorCreator, rebuilds instances, so the two must write and read the same sequence.
 * equals and hashCode cover the same eight fields.
 */
package com.synovia.mycartracks.model;

import android.os.Parcel;
import android.os.Parcelable;

import provider.TrackpointSensorCreator;

public class TrackpointSensor implements Parcelable {

    /**
     * The numeric values start at -1 and the strings at null. equals and hashCode accept a null key
     * or valueString.
     */
    public long id = -1;
    /**
     * Has no initializer, so it starts at 0 rather than -1.
     */
    public long trackpointId;

    public String key;
    public String valueString;
    public double valueDouble = -1;
    public long valueDate = -1;
    public int valueInteger = -1;
    public int valueBoolean = -1;

    /**
     * Android finds this public static CREATOR field by name when unparcelling, so it must keep
     * that name and those modifiers.
     */
    public static final TrackpointSensorCreator
            CREATOR     = new TrackpointSensorCreator();

    public final boolean equals(Object paramObject) {
        if (this == paramObject) {
            return true;
        }
        if ((paramObject == null) || (getClass() != paramObject.getClass())) {
            return false;
        }
        TrackpointSensor TrackpointSensor = (TrackpointSensor) paramObject;
        if (this.id != TrackpointSensor.id) {
            return false;
        }
        if (this.trackpointId != TrackpointSensor.trackpointId) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, consistent
        // with doubleToLongBits in hashCode.
        if (Double.compare(TrackpointSensor.valueDouble, this.valueDouble) != 0) {
            return false;
        }
        if (this.valueDate != TrackpointSensor.valueDate) {
            return false;
        }
        if (this.valueInteger != TrackpointSensor.valueInteger) {
            return false;
        }
        if (this.valueBoolean != TrackpointSensor.valueBoolean) {
            return false;
        }
        if (this.key == null ? TrackpointSensor.key != null : !this.key.equals(TrackpointSensor.key)) {
            return false;
        }
        return this.valueString == null ? TrackpointSensor.valueString == null : this.valueString.equals(TrackpointSensor.valueString);
    }

    public final int hashCode() {
        // Folds the long's high and low halves together. For the default id -1, -1 ^ (-1 >>> 32)
        // is 0xFFFFFFFF00000000, which casts to int 0.
        int result = (int) (this.id ^ this.id >>> 32);
        result = 31 * result + (int) (this.trackpointId ^ this.trackpointId >>> 32);
        result = 31 * result + (this.key == null ? 0 : this.key.hashCode());
        result = 31 * result + (this.valueString == null ? 0 : this.valueString.hashCode());
        long temp = Double.doubleToLongBits(this.valueDouble);
        result = 31 * result + (int) (temp ^ temp >>> 32);
        result = 31 * result + (int) (this.valueDate ^ this.valueDate >>> 32);
        result = 31 * result + this.valueInteger;
        result = 31 * result + this.valueBoolean;
        return result;
    }

    public final String toString() {
        return "TrackpointSensor{id=" + this.id + ", trackpointId=" + this.trackpointId + ", key='" + this.key + '\'' + ", valueString='" + this.valueString + '\'' + ", valueDouble=" + this.valueDouble + ", valueDate=" + this.valueDate + ", valueInteger=" + this.valueInteger + ", valueBoolean=" + this.valueBoolean + '}';
    }

    /**
     * Writes id, trackpointId, key, valueString, valueDouble, valueDate, valueInteger and
     * valueBoolean in this order; reordering here alone would make the reader assign values to the
     * wrong fields.
     */
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.id);
        paramParcel.writeLong(this.trackpointId);
        paramParcel.writeString(this.key);
        paramParcel.writeString(this.valueString);
        paramParcel.writeDouble(this.valueDouble);
        paramParcel.writeLong(this.valueDate);
        paramParcel.writeInt(this.valueInteger);
        paramParcel.writeInt(this.valueBoolean);
    }

    public final int describeContents() {
        return 0;
    }


    public String getKey() {
        return key;
    }

    public double getValueDouble() {
        return valueDouble;
    }
}
