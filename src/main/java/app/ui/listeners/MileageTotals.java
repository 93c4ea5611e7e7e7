/*
 * Mutable holder for aggregated track totals; toString reports only track count, total distance
 * and total time, leaving out the per-category distances.
 */
package app.ui.listeners;

public final class MileageTotals {
  public int trackCount;
  public Double totalDistance;
  public long totalTime;
  public Double personalDistance;
  public Double businessDistance;

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder("TotalMileageValues [trackNumbers=").append(trackCount)
        .append(", totalDistance=").append(totalDistance).append(", totalTime=");
    return builder.append(totalTime).append("]").toString();
  }
}
