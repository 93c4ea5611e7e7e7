package app.ui.listeners;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TracksYearStatsActivity;

/**
 * Label formatter for TracksYearStatsActivity charts. Mode 0 labels distance bars with km or mile,
 * mode 1 labels saved-amount bars with the currency in the activity's title, mode 2 formats the y
 * axis values as plain numbers and mode 3 names the month of an x axis position.
 */
public final class StatsAxisFormatter extends ValueFormatter {
    public final TracksYearStatsActivity activity;
    public final int mode;

    public StatsAxisFormatter(TracksYearStatsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public String getBarLabel(BarEntry entry) {
        switch (mode) {
            case 0:
                return activity.numberFormat.format(entry.getY()) + " "
                        + activity.getString(activity.metricUnits ? R.string.kilometer : R.string.mile);
            case 1:
                return activity.numberFormat.format(entry.getY())
                        + (activity.title != null ? " " + activity.title : "");
            default:
                return super.getBarLabel(entry);
        }
    }

    @Override
    public String getFormattedValue(float value) {
        switch (mode) {
            case 2:
                return activity.numberFormat.format(value);
            case 3: {
                // x values are month indexes 0..11; anything outside the names gets no label
                int index = (int) value;
                if (index < 0 || activity.monthNames == null || index >= activity.monthNames.length) {
                    return "";
                }
                return activity.monthNames[index];
            }
            default:
                return super.getFormattedValue(value);
        }
    }
}
