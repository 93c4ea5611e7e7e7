/*
 * Rebuilds a GeofenceAlert from a Parcel by reading six longs in write order, and newArray
 * supplies typed arrays for Parcelable.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.GeofenceAlert;

public final class GeofenceAlertCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		GeofenceAlert geofenceAlert = new GeofenceAlert();
		// All six reads are longs, so a changed write order would silently exchange values instead
		// of failing.
		geofenceAlert.id = parcel.readLong();
		geofenceAlert.geofenceId = parcel.readLong();
		geofenceAlert.serverId = parcel.readLong();
		geofenceAlert.validTo = parcel.readLong();
		geofenceAlert.serverCreated = parcel.readLong();
		geofenceAlert.serverChanged = parcel.readLong();

		return geofenceAlert;
	}

	@Override
	public final Object[] newArray(int size) {
		return new GeofenceAlert[size];
	}
}
