/*
 * A parcelable record of one track, holding its IDs, text fields, integer flags, a nested
 * TripStatistics and a list of points. writeToParcel flattens these in a fixed order: the scalar
 * fields and the stats first, then a point count followed by that many points. CREATOR is the
 * static field that Android's Parcelable mechanism uses to rebuild instances, so its reading order
 * has to mirror the writing order. getTripStatistics simply returns the same stats object.
 */
package com.google.android.apps.mytracks.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.mytracks.stats.TripStatistics;

import java.util.ArrayList;

import app.tracks.TrackCreator;

public class Track implements Parcelable {

    /**
     * Raw list. Only its first numberOfPoints entries are parcelled, and each one is cast to
     * Parcelable, so every entry in that range must implement it.
     */
    public final ArrayList points = new ArrayList<>();
    /**
     * Kept apart from points.size(). writeToParcel trusts this value, so a count larger than the
     * list throws IndexOutOfBoundsException, and a smaller count silently drops the trailing
     * points.
     */
    public int numberOfPoints = 0;

  /** The track ID. -1 if not set. */
  public long id = -1L;

  /** The track name. */
  public String name = "";

  /** The track description. */
  public String description = "";

  public String mapId = "";

  public long startId = -1L;

  /** The ending point of this track. -1 if not set. */
  public long stopId = -1L;

  /** The category of the activity. */
  public String category = "";

  public int trackCategory = 0;

    public long carId = -1L;

    public long serverId = -1L;
    public int syncStatus = 0;

    public int enabled = 1;
    public String addressFrom = "";
    public String addressTo = "";

    public int deleted = 0;
    public int reviewed = 0;

  /** The track statistics. */
  public TripStatistics stats = new TripStatistics();

  public Track() {}
  
  public final int getSyncStatus() {
    return syncStatus;
  }

  public final void setSyncStatus(int syncStatus) {
    this.syncStatus = syncStatus;
  }

  @Override
  public final String toString() {
    return "Track{" +
            "numberOfPoints=" + numberOfPoints +
            ", id=" + id +
            ", name='" + name + '\'' +
            ", description='" + description + '\'' +
            ", mapId='" + mapId + '\'' +
            ", startId=" + startId +
            ", stopId=" + stopId +
            ", category='" + category + '\'' +
            ", trackCategory=" + trackCategory +
            ", carId=" + carId +
            ", serverId=" + serverId +
            ", sync=" + syncStatus +
            ", enabled=" + enabled +
            ", addressFrom='" + addressFrom + '\'' +
            ", addressTo='" + addressTo + '\'' +
            ", deleted=" + deleted +
            ", reviewed=" + reviewed +
            ", stats=" + stats +
            '}';
  }


  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Parcel stores no field names, so a reader has to take the values back in exactly this
    // sequence. Adding or reordering a write here breaks any reader that is not changed to match.
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeString(description);
    dest.writeString(mapId);
    dest.writeString(category);
    dest.writeLong(startId);
    dest.writeLong(stopId);
    // The nested stats are written with flags 0, not with the caller's flags.
    dest.writeParcelable(stats, 0);
    dest.writeInt(trackCategory);
    dest.writeInt(syncStatus);
    dest.writeLong(serverId);
      dest.writeLong(carId);
      dest.writeInt(enabled);
      dest.writeString(addressFrom);
      dest.writeString(addressTo);
      dest.writeInt(deleted);
      dest.writeInt(reviewed);
      // The count goes before the points so the reader knows how many Parcelables follow. For
      // example, a count of 3 means exactly three writeParcelable entries come next.
      dest.writeInt(numberOfPoints);
      for (int i = 0; i < numberOfPoints; i++) {
          dest.writeParcelable((Parcelable) points.get(i), 0);
      }
  }

  public static final TrackCreator CREATOR = new TrackCreator();

  /** The track's statistics ({@link #stats}) under the name that the stats runnables read. */
  public TripStatistics getTripStatistics() {
    return stats;
  }
}
