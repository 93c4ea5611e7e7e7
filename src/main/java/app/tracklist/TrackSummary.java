package app.tracklist;

/**
 * Summary item of the track list. {@link #title} is not part of equality.
 */
public final class TrackSummary extends TrackListItem {
  public final String dateKey;
  public final String title;
  public final double  distance;
  public final int     trackCount;
  public final long   duration;
  public final double  mileage;
  public final String mileageUnit;

  public TrackSummary(final String dateKey, final String title, final double distance, final int trackCount, final long duration, final double mileage, final String mileageUnit) {
    this.dateKey = dateKey;
    this.title = title;
    this.distance = distance;
    this.trackCount = trackCount;
    this.duration = duration;
    this.mileage = mileage;
    this.mileageUnit = mileageUnit;
  }

  @Override
  public boolean equals(Object o) {
    // title is left out, so summaries differing only in title are equal. Double.compare makes NaN
    // equal NaN and 0.0 differ from -0.0. dateKey must not be null.
    if (!(o instanceof TrackSummary)) return false;
    TrackSummary t = (TrackSummary) o;
    return dateKey.equals(t.dateKey)
        && Double.compare(distance, t.distance) == 0
        && trackCount == t.trackCount
        && duration == t.duration
        && Double.compare(mileage, t.mileage) == 0
        && (mileageUnit == null && t.mileageUnit == null || mileageUnit != null && mileageUnit.equals(t.mileageUnit));
  }
}
