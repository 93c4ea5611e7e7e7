/*
 * Rebuilds a GeofenceRewrite from a Parcel by reading three long ids, three strings for the
 * addresses and description, and then two longs for server created and changed.
 */
package provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.synovia.mycartracks.model.GeofenceRewrite;

public final class GeofenceRewriteCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		GeofenceRewrite geofenceRewrite = new GeofenceRewrite();
		geofenceRewrite.id = parcel.readLong();
		geofenceRewrite.geofenceId = parcel.readLong();
		geofenceRewrite.serverId = parcel.readLong();
		// readString gives back null where null was written, so either address may be null.
		geofenceRewrite.addressFrom = parcel.readString();
		geofenceRewrite.addressTo = parcel.readString();
		geofenceRewrite.description = parcel.readString();
		geofenceRewrite.serverCreated = parcel.readLong();
		geofenceRewrite.serverChanged = parcel.readLong();

		return geofenceRewrite;
	}

	@Override
	public final Object[] newArray(int size) {
		// Returns a typed array so that Parcelable arrays of this class keep their element type.
		return new GeofenceRewrite[size];
	}
}
