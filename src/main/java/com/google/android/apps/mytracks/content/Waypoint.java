/*
 * A parcelable waypoint record holding text fields, IDs, a type, its own TripStatistics and an
 * optional Location. writeToParcel writes the fields in a fixed order and marks the Location with
 * a presence byte, and CREATOR rebuilds an instance from that same order.
 */
package com.google.android.apps.mytracks.content;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.mytracks.stats.TripStatistics;

import app.tracks.WaypointCreator;

/**
 * A way point class which holds way point information:
 * <ul>
 * <li>Location</li>
 * <li>Unique ID</li>
 * <li>Name</li>
 * <li>Description</li>
 * <li>Category</li>
 * </ul>
 *
 */
public final class Waypoint implements Parcelable {
  public long id = -1L;
  public String name = "";
  public String description = "";
  public String photoUrl = "";
  public String category = "";
  public Location location;
  public long creationTime = -1L;
  public long timestamp;

  /** The type of waypoint. */
  public int type = 0;

  public long startId = -1L;
  public long stopId = -1L;
  public double distance;
  // The trip statistics for this waypoint.
  public TripStatistics tripStatistics = new TripStatistics();


  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // The fields timestamp and distance are not among the values written here, so they are not
    // carried through a Parcel.
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(photoUrl);
    dest.writeString(category);
    dest.writeLong(creationTime);
    dest.writeInt(type);
    dest.writeLong(startId);
    dest.writeLong(stopId);
    dest.writeParcelable(tripStatistics, 0);

    // A 1 or 0 byte records whether a Location follows. With a null location only a 0 byte is
    // written, which lets the reader skip reading a Location rather than misreading the stream.
    dest.writeByte((byte) (location != null ? 1 : 0));
    if (location != null) {
      dest.writeParcelable(location, 0);
    }
  }

  public static final WaypointCreator CREATOR = new WaypointCreator();
}
