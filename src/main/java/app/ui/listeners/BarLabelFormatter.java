/*
 * Formats chart bar labels from each entry's Y value through AppUtils.formatValue; every mode
 * gives the same result.
 */
package app.ui.listeners;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.synovia.mycartracks.support.AppUtils;

public final class BarLabelFormatter extends ValueFormatter {
    public final int mode;

    public BarLabelFormatter(int k) {
        super();
        this.mode = k;
    }

    @Override
    public final String getBarLabel(BarEntry barEntry) {
        return switch (this.mode) {
            // The cast truncates toward zero, so a Y of 12.9 is formatted as 12.
            case 0 -> AppUtils.formatValue((long) barEntry.getY());
            default -> AppUtils.formatValue((long) barEntry.getY());
        };
    }
}
