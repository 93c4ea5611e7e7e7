/*
 * Identifies a row's map item by its track id plus the track's displayed fields, so a change in
 * any compared field makes two keys unequal.
 */
package app.tracklist;

import provider.Track2;

import java.util.Objects;

/**
 * Map-view identity for a drawn track
 */
public final class TrackMapKey extends TrackListItem {
  public final long trackId;
  public final Track2 track;

  public TrackMapKey(long trackId, Track2 track) {
    this.trackId = trackId; this.track = track;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TrackMapKey)) return false;
    // Both keys must hold a non-null track. Names and car strings may be null because they go
    // through Objects.equals, and distance uses Double.compare, so NaN equals NaN.
    Track2 a = this.track, b = ((TrackMapKey) o).track;
    return trackId == ((TrackMapKey) o).trackId
        && a.durationMillis == b.durationMillis && a.startTime == b.startTime
        && Objects.equals(a.name, b.name) && Objects.equals(a.description, b.description)
        && Double.compare(a.distance, b.distance) == 0
        && a.reviewed == b.reviewed && a.syncStatus == b.syncStatus
        && a.category == b.category && a.carId == b.carId
        && a.carYear == b.carYear && Objects.equals(a.carBrand, b.carBrand)
        && Objects.equals(a.carModel, b.carModel) && Objects.equals(a.mileage, b.mileage)
        && Objects.equals(a.mileageUnit, b.mileageUnit);
  }
}
