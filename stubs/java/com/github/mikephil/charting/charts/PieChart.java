// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (the library is not
// served here): draws one slice per entry, sized by its share of the sum, with the value labels of
// the data set's formatter and an optional hole in the middle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Neither this class nor Chart handles touch, so slices can be neither rotated nor highlighted by
 * touch, unlike the library, where both are on by default.
 */
public class PieChart extends Chart<PieData> {
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawHole = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    @Override
    protected void calcMinMax() {
        data.notifyDataChanged();
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        if (sum <= 0f) {
            return;
        }
        float radius = Math.min(content.width(), content.height()) / 2f;
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        float[] mids = new float[set.getEntryCount()];
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = 360f * Math.abs(set.getEntryForIndex(i).getValue()) / sum * phaseY;
            fillPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, fillPaint);
            mids[i] = angle + sweep / 2f;
            angle += sweep;
        }
        float labelRadius = radius * 0.7f;
        if (drawHole) {
            fillPaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, fillPaint);
            fillPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, fillPaint);
            labelRadius = radius * (1f + holeRadius / 100f) / 2f;
        }
        if (set.getEntryCount() < maxVisibleValueCount) {
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextSize(dp(data.getValueTextSize()));
            textPaint.setTypeface(data.getValueTypeface());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry e = set.getEntryForIndex(i);
                // Only the formatted value is drawn on each slice; the library by default also
                // draws the entry's own label there.
                String label = set.getValueFormatter().getPieLabel(e.getValue(), e);
                double rad = Math.toRadians(mids[i]);
                float x = cx + (float) (labelRadius * Math.cos(rad));
                float y = cy + (float) (labelRadius * Math.sin(rad));
                canvas.drawText(label, x, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }
}
