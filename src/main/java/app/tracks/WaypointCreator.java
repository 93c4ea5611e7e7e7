/*
 * Rebuilds a Waypoint from a Parcel by reading its fields in a fixed order that must match the
 * writer; the location follows only when a flag byte says it was written.
 */
package app.tracks;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.mytracks.content.Waypoint;
import com.google.android.apps.mytracks.stats.TripStatistics;

public final class WaypointCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel (Parcel parcel) {
        ClassLoader classLoader = WaypointCreator.class.getClassLoader();

        Waypoint waypoint = new Waypoint();

        waypoint.id = parcel.readLong();
        waypoint.name = parcel.readString();
        waypoint.description = parcel.readString();
        waypoint.photoUrl = parcel.readString();
        waypoint.category = parcel.readString();
        waypoint.creationTime =parcel.readLong();
        waypoint.type= parcel.readInt();
        waypoint.startId =( parcel.readLong());
        waypoint.stopId = parcel.readLong();
        waypoint.tripStatistics = (TripStatistics)parcel.readParcelable(classLoader);

        // A flag byte of zero or less means no location follows, so waypoint.location keeps
        // whatever the constructor set.
        if (parcel.readByte() > 0) {
            waypoint.location = (Location)parcel.readParcelable(classLoader);
        }


        return waypoint;
    }

    @Override
    public final Object[] newArray (int size) {
        return new Waypoint[size];
    }
}
