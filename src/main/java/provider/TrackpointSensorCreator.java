/*
 * Rebuilds a TrackpointSensor from a Parcel by reading two long ids and a key, then a value in
 * string, double and integer form, and a boolean flag.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.TrackpointSensor;

public final class TrackpointSensorCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		TrackpointSensor trackpointSensor = new TrackpointSensor();
		trackpointSensor.id = parcel.readLong();
		trackpointSensor.trackpointId = parcel.readLong();
		trackpointSensor.key = parcel.readString();
		trackpointSensor.valueString = parcel.readString();
		trackpointSensor.valueDouble = parcel.readDouble();
		trackpointSensor.valueInteger = parcel.readInt();
		// valueBoolean is read with readInt, so the writer must send an int here and not a
		// boolean.
		trackpointSensor.valueBoolean = parcel.readInt();

		return trackpointSensor;
	}

	@Override
	public final Object[] newArray(int size) {
		return new TrackpointSensor[size];
	}
}
