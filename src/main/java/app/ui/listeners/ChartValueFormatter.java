/*
 * Produces chart labels, with the variant deciding how data is read. Variant 0 prints the value in
 * the summary activity's number format, followed by the localized kilometre or mile unit chosen by
 * metricUnits. Variant 1 ignores the value and always prints 0 with the same unit. Other variants
 * treat data as a list of labels indexed by the value.
 */
package app.ui.listeners;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.SummaryActivity;

import java.util.ArrayList;

public final class ChartValueFormatter extends ValueFormatter {
    public final int variant;
    /**
     * Holds a SummaryActivity for variants 0 and 1 and an ArrayList of String labels otherwise. A
     * mismatch fails with ClassCastException only when a label is formatted.
     */
    public final Object data;

    public ChartValueFormatter(Object data, int variant) {
        this.variant = variant;
        this.data = data;
    }

    @Override
    public final String getFormattedValue(float value) {
        switch (variant) {
            case 0: {
                int unitRes;
                SummaryActivity summaryAct = (SummaryActivity) data;
                StringBuilder builder = new StringBuilder();
                builder.append(summaryAct.numberFormat.format(value));
                builder.append(" ");
                if (summaryAct.metricUnits) {
                    unitRes = R.string.kilometer;
                } else {
                    unitRes = R.string.mile;
                }
                builder.append(summaryAct.getString(unitRes));
                return builder.toString();
            }
            case 1: {
                int unitRes;
                SummaryActivity summaryAct = (SummaryActivity) data;
                StringBuilder builder = new StringBuilder();
                builder.append("0 ");
                if (summaryAct.metricUnits) {
                    unitRes = R.string.kilometer;
                } else {
                    unitRes = R.string.mile;
                }
                builder.append(summaryAct.getString(unitRes));
                return builder.toString();
            }
            default: {
                ArrayList labels = (ArrayList) data;
                // The cast truncates toward zero, so 2.7 picks label 2 and -0.5 becomes 0. Indexes
                // outside the list give an empty label instead of throwing.
                int index = (int) value;
                if (index < 0) return "";
                if (index >= labels.size()) return "";
                return (String) labels.get(index);
            }
        }
    }
}
