/*
 * Rebuilds a Geofence from a Parcel by reading id, coordinates, radius, expiration duration and
 * transition type in write order.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.Geofence;

public final class GeofenceCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		Geofence geofence = new Geofence();
		geofence.id = parcel.readLong();
		geofence.latitude = parcel.readDouble();
		geofence.longitude = parcel.readDouble();
		// Radius is read as a float, unlike the doubles before it, so the writer must use the same
		// width or later reads shift.
		geofence.radius = parcel.readFloat();
		geofence.expirationDuration = parcel.readLong();
		geofence.transitionType = parcel.readInt();

		return geofence;
	}

	@Override
	public final Object[] newArray(int size) {
		return new Geofence[size];
	}
}
