package app.tracklist;

/**
 * Summary item of the track list. {@link #type} is not part of equality.
 */
public final class TrackSummary extends TrackListItem {
  public final String label;
  public final String type;
  public final double  latitude;
  public final int     count;
  public final long   timestamp;
  public final double  longitude;
  public final String notes;

  public TrackSummary(final String label, final String type, final double latitude, final int count, final long timestamp, final double longitude, final String notes) {
    this.label = label;
    this.type = type;
    this.latitude = latitude;
    this.count = count;
    this.timestamp = timestamp;
    this.longitude = longitude;
    this.notes = notes;
  }

  @Override
  public boolean equals(Object o) {
    // type is left out, so summaries differing only in type are equal. Double.compare makes NaN
    // equal NaN and 0.0 differ from -0.0. label must not be null.
    if (!(o instanceof TrackSummary)) return false;
    TrackSummary t = (TrackSummary) o;
    return label.equals(t.label)
        && Double.compare(latitude, t.latitude) == 0
        && count == t.count
        && timestamp == t.timestamp
        && Double.compare(longitude, t.longitude) == 0
        && (notes == null && t.notes == null || notes != null && notes.equals(t.notes));
  }
}
