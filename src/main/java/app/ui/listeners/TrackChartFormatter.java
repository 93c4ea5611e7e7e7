/*
 * Formats values for the bar charts in TracksMonthStatsActivity, with mode chosen per chart. Mode
 * 0 labels bars with the number in activity.rateFmt followed by the kilometer or mile string,
 * depending on metric_units. Mode 1 appends the activity's subtitle instead of a unit. Mode 2
 * changes only plain value formatting, and other modes keep ValueFormatter's defaults.
 */
package app.ui.listeners;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TracksMonthStatsActivity;

public final class TrackChartFormatter extends ValueFormatter {
    public final int mode;
    public final TracksMonthStatsActivity activity;

    public TrackChartFormatter(TracksMonthStatsActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public String getBarLabel(BarEntry entry) {
        switch(mode) {
            case 0: {
                StringBuilder noOfTracks = new StringBuilder();
                TracksMonthStatsActivity activity = this.activity;
                return noOfTracks.append(
                        activity.rateFmt.format(entry.getY())
                ).append(" ").append(activity.getString(activity.metric_units ? R.string.kilometer : R.string.mile)).toString();
            }
            case 1: {
                String monthLabel = "";
                TracksMonthStatsActivity activity = this.activity;
                String subtitle = activity.subtitle;
                // A null subtitle leaves the bare number. Worked case: a subtitle "trips" and a
                // rateFmt output of "12" give "12 trips".
                if (subtitle != null) {
                    monthLabel = " " + subtitle;
                }

                StringBuilder monthLabel1 = new StringBuilder();
                return monthLabel1.append(
                        activity.rateFmt.format(entry.getY())
                ).append(monthLabel).toString();
            }
            default: {
                // In ValueFormatter the default bar label formats the entry's y value through
                // getFormattedValue, so mode 2 bars also get the bare rateFmt number.
                return super.getBarLabel(entry);
            }
        }
    }

    @Override
    public String getFormattedValue(float value) {
        switch(mode) {
            case 2: {
                StringBuilder builder = new StringBuilder();
                // Just the number in activity.rateFmt, with no unit.
                return builder.append(this.activity.rateFmt.format(value)).toString();
            }
            default:
                return super.getFormattedValue(value);
        }
    }
}
