/*
 * Rebuilds a Track from a Parcel by reading its fields in one fixed order, then reading
 * numberOfPoints Location entries into track.points. The reads must mirror the order the writer
 * used, or every later field is misread.
 */
package app.tracks;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.apps.mytracks.stats.TripStatistics;

public final class TrackCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Loader passed to readParcelable so the nested TripStatistics and Location parcels can be
        // instantiated.
        ClassLoader classLoader = TrackCreator.class.getClassLoader();
        Track track = new Track();
        track.id = parcel.readLong();
        track.name = parcel.readString();
        track.description = parcel.readString();
        track.mapId = parcel.readString();
        track.category = parcel.readString();
        track.startId = parcel.readLong();
        track.stopId = parcel.readLong();
        track.stats = (TripStatistics)parcel.readParcelable(classLoader);
        track.trackCategory = parcel.readInt();
        track.syncStatus = parcel.readInt();
        track.serverId = parcel.readLong();
        track.carId = parcel.readLong();
        track.enabled = parcel.readInt();
        track.addressFrom = parcel.readString();
        track.addressTo = parcel.readString();
        track.deleted = parcel.readInt();
        track.reviewed = parcel.readInt();
        track.numberOfPoints = parcel.readInt();

        // A zero or negative count reads no locations.
        for (int i = 0; i < track.numberOfPoints; ++i) {
            Location location = (Location)parcel.readParcelable(classLoader);

            track.points.add(location);
        }

        return track;
    }

    @Override
    public final Object[] newArray( int size) {
        // Typed as Track[] so callers can cast the returned array.
        return new Track[size];
    }
}
