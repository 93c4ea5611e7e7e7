/*
 * Immutable list row carrying one day's totals, built by buildDisplayRows with dateKey in
 * yyyy-MM-dd form and a label formatted for the device locale.
 */
package app.tracklist;

public final class DaySummaryItem extends TrackListItem {

    public final String dateKey;
    public final String label;
    public final double distance;
    public final int tripCount;
    public final long durationMillis;
    public final double mileage;
    public final String mileageUnit;

    public DaySummaryItem(String dateKey, String label, double distance,
                          int tripCount, long durationMillis,
                          double mileage, String mileageUnit) {
        this.dateKey = dateKey;
        this.label = label;
        this.distance = distance;
        this.tripCount = tripCount;
        this.durationMillis = durationMillis;
        this.mileage = mileage;
        this.mileageUnit = mileageUnit;
    }

    /**
     * Two rows are equal when date key, distance, trip count, duration, mileage and mileage unit
     * all match; the label is not compared. Doubles go through Double.compare, so NaN equals NaN
     * while 0.0 and -0.0 differ, and two null units count as equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof DaySummaryItem)) return false;
        DaySummaryItem item = (DaySummaryItem) o;
        String mu1 = item.mileageUnit;
        if (this.dateKey.equals(item.dateKey) && Double.compare(this.distance, item.distance) == 0
                && this.tripCount == item.tripCount && this.durationMillis == item.durationMillis
                && Double.compare(this.mileage, item.mileage) == 0) {
            String mu0 = this.mileageUnit;
            if (mu0 == null && mu1 == null) return true;
            if (mu0 != null && mu0.equals(mu1)) return true;
        }
        return false;
    }
}
