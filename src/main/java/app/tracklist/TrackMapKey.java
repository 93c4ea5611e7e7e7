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
    Track2 a = this.track, b = ((TrackMapKey) o).track;
    // Compares the id and the track's shown fields, not Track2 identity. Both tracks must be
    // non-null.
    return trackId == ((TrackMapKey) o).trackId
        && a.totalTime == b.totalTime && a.stopTime == b.stopTime && a.startTime == b.startTime
        && Objects.equals(a.name, b.name) && Objects.equals(a.description, b.description)
        && Double.compare(a.totalDistance, b.totalDistance) == 0
        && a.numberOfPoints == b.numberOfPoints && a.movingTime == b.movingTime
        && Objects.equals(a.category, b.category) && Objects.equals(a.icon, b.icon)
        && a.color == b.color && Objects.equals(a.carName, b.carName)
        && Objects.equals(a.driverName, b.driverName);
  }
}
