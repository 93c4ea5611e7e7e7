/*
 * Rebuilds a GeofenceTransition from a Parcel by reading ids, a string type, a transition time,
 * two ints and the car id in write order.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.GeofenceTransition;

public final class GeofenceTransitionCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		GeofenceTransition geofenceTransition = new GeofenceTransition();
		geofenceTransition.id = parcel.readLong();
		geofenceTransition.geofenceId = parcel.readLong();
		geofenceTransition.geofenceType = parcel.readString();
		geofenceTransition.transitionTime = parcel.readLong();
		// transitionType and sync are ints, so a writer that sends longs here would shift every
		// later read, carId included.
		geofenceTransition.transitionType = parcel.readInt();
		geofenceTransition.sync = parcel.readInt();
		geofenceTransition.carId = parcel.readLong();

		return geofenceTransition;
	}

	@Override
	public final Object[] newArray(int size) {
		return new GeofenceTransition[size];
	}
}
