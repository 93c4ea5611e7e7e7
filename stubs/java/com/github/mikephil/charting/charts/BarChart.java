// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (the library is not
// served here): draws each entry as a bar from zero to its value, with the bar labels of the data
// set's formatter, the x labels of the x axis formatter and the y labels of the y axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    protected boolean drawBarShadow = false;
    protected boolean drawValueAboveBar = true;
    /** Ranges of the axes, set by calcMinMax. */
    protected float xMin;
    protected float xMax;
    protected float yMin;
    protected float yMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /** True where the bars run from left to right (HorizontalBarChart). */
    protected boolean isHorizontal() {
        return false;
    }

    @Override
    protected void calcMinMax() {
        data.notifyDataChanged();
        float half = data.getBarWidth() / 2f;
        if (data.getEntryCount() == 0) {
            xMin = 0f;
            xMax = 1f;
            yMin = 0f;
            yMax = 1f;
            return;
        }
        xMin = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : data.getXMin() - half;
        xMax = data.getXMax() + half;
        YAxis valueAxis = axisLeft;
        float dataMin = Math.min(0f, data.getYMin());
        yMin = valueAxis.isAxisMinCustom() ? valueAxis.getAxisMinimum() : dataMin;
        float top = Math.max(data.getYMax(), yMin);
        float range = Math.abs(top - yMin);
        if (range == 0f) {
            range = Math.abs(top) > 0f ? Math.abs(top) : 1f;
        }
        // A single value range is taken from the left axis's data and minimum for both axes.
        // MPAndroidChart instead calculates the left and right axes separately, each from its own
        // data sets and settings.
        yMax = top + range * (Math.max(axisLeft.getSpaceTop(), axisRight.getSpaceTop()) / 100f);
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
    }

    /** Pixel position of an x value along the category direction. */
    private float xPos(float x, RectF content) {
        float f = (x - xMin) / (xMax - xMin);
        return isHorizontal() ? content.bottom - f * content.height() : content.left + f * content.width();
    }

    /** Pixel position of a y value along the value direction. */
    private float yPos(float y, RectF content) {
        float f = (y - yMin) / (yMax - yMin);
        return isHorizontal() ? content.left + f * content.width() : content.bottom - f * content.height();
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float labelSize = dp(10f);
        textPaint.setTextSize(labelSize);
        // room for the x labels on the side of the categories
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint.setTypeface(xAxis.getTypeface());
            float room = 0f;
            for (float x = firstXLabel(); x <= xMax; x += xLabelStep()) {
                String label = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
                room = Math.max(room, isHorizontal() ? textPaint.measureText(label) : labelSize);
            }
            room += dp(xAxis.getXOffset());
            if (isHorizontal()) {
                content.left += room;
            } else if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                content.top += room;
            } else {
                content.bottom -= room;
            }
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(dp(1f));
        if (drawGridBackground) {
            fillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fillPaint);
        }
        float half = data.getBarWidth() / 2f;
        List<BarDataSet> sets = data.getDataSets();
        int count = data.getEntryCount();
        boolean drawValues = count < maxVisibleValueCount;
        for (BarDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float c0 = xPos(e.getX() - half, content);
                float c1 = xPos(e.getX() + half, content);
                float base = yPos(Math.max(yMin, 0f), content);
                float end = yPos(Math.max(yMin, e.getY() * phaseY), content);
                if (drawBarShadow) {
                    fillPaint.setColor(Color.rgb(215, 215, 215));
                    if (isHorizontal()) {
                        canvas.drawRect(content.left, Math.min(c0, c1), content.right, Math.max(c0, c1), fillPaint);
                    } else {
                        canvas.drawRect(Math.min(c0, c1), content.top, Math.max(c0, c1), content.bottom, fillPaint);
                    }
                }
                fillPaint.setColor(set.getColor(i));
                if (isHorizontal()) {
                    canvas.drawRect(Math.min(base, end), Math.min(c0, c1), Math.max(base, end), Math.max(c0, c1), fillPaint);
                } else {
                    canvas.drawRect(Math.min(c0, c1), Math.min(base, end), Math.max(c0, c1), Math.max(base, end), fillPaint);
                }
                if (drawValues) {
                    String label = set.getValueFormatter().getBarLabel(e);
                    textPaint.setColor(data.getValueTextColor());
                    textPaint.setTextSize(dp(data.getValueTextSize()));
                    textPaint.setTypeface(data.getValueTypeface());
                    float mid = (c0 + c1) / 2f;
                    if (isHorizontal()) {
                        textPaint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                        float tx = drawValueAboveBar ? end + dp(4f) : end - dp(4f);
                        canvas.drawText(label, tx, mid - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                    } else {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        float ty = drawValueAboveBar ? end - dp(4f) : end + dp(4f) - textPaint.ascent();
                        canvas.drawText(label, mid, ty, textPaint);
                    }
                }
            }
        }
        drawAxes(canvas, content, linePaint, labelSize);
    }

    private float xLabelStep() {
        float step = (xMax - xMin) / xAxis.getLabelCount();
        if (xAxis.isGranularityEnabled()) {
            step = Math.max(step, xAxis.getGranularity());
            step = (float) Math.ceil(step / xAxis.getGranularity()) * xAxis.getGranularity();
        }
        return step <= 0f ? 1f : step;
    }

    private float firstXLabel() {
        float step = xLabelStep();
        float first = (float) Math.ceil(xMin / step) * step;
        return xAxis.isCenterAxisLabelsEnabled() ? first + step / 2f : first;
    }

    private void drawAxes(Canvas canvas, RectF content, Paint linePaint, float labelSize) {
        textPaint.setTextSize(labelSize);
        // x axis: labels beside the categories
        if (xAxis.isEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTypeface(xAxis.getTypeface());
            for (float x = firstXLabel(); x <= xMax; x += xLabelStep()) {
                float p = xPos(x, content);
                if (xAxis.isDrawGridLinesEnabled()) {
                    if (isHorizontal()) {
                        canvas.drawLine(content.left, p, content.right, p, linePaint);
                    } else {
                        canvas.drawLine(p, content.top, p, content.bottom, linePaint);
                    }
                }
                if (xAxis.isDrawLabelsEnabled()) {
                    String label = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
                    if (isHorizontal()) {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(label, content.left - dp(xAxis.getXOffset()),
                                p - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                    } else {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        float ty = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                                ? content.top - dp(xAxis.getYOffset()) : content.bottom + dp(xAxis.getYOffset()) - textPaint.ascent();
                        canvas.drawText(label, p, ty, textPaint);
                    }
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                if (isHorizontal()) {
                    canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
                } else if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                    canvas.drawLine(content.left, content.top, content.right, content.top, linePaint);
                } else {
                    canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
                }
            }
        }
        // y axes: value labels along the value direction, left axis on the start side
        drawYAxis(canvas, content, linePaint, axisLeft, true);
        drawYAxis(canvas, content, linePaint, axisRight, false);
    }

    private void drawYAxis(Canvas canvas, RectF content, Paint linePaint, YAxis axis, boolean start) {
        if (!axis.isEnabled()) {
            return;
        }
        textPaint.setColor(axis.getTextColor());
        textPaint.setTypeface(axis.getTypeface());
        int n = axis.getLabelCount();
        // The labels split yMin to yMax into labelCount minus 1 equal steps. MPAndroidChart,
        // unless the label count is forced, rounds the step to a nice value, so its label values
        // differ from these.
        float step = (yMax - yMin) / (n - 1);
        for (int i = 0; i < n; i++) {
            float y = yMin + i * step;
            float p = yPos(y, content);
            if (axis.isDrawGridLinesEnabled()) {
                if (isHorizontal()) {
                    canvas.drawLine(p, content.top, p, content.bottom, linePaint);
                } else {
                    canvas.drawLine(content.left, p, content.right, p, linePaint);
                }
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getValueFormatter().getAxisLabel(y, axis);
                if (isHorizontal()) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float ty = start ? content.top - dp(2f) : content.bottom - textPaint.ascent() + dp(2f);
                    canvas.drawText(label, p, ty, textPaint);
                } else {
                    textPaint.setTextAlign(start ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    float tx = start ? content.left - dp(2f) : content.right + dp(2f);
                    canvas.drawText(label, tx, p - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                }
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            if (isHorizontal()) {
                float ly = start ? content.top : content.bottom;
                canvas.drawLine(content.left, ly, content.right, ly, linePaint);
            } else {
                float lx = start ? content.left : content.right;
                canvas.drawLine(lx, content.top, lx, content.bottom, linePaint);
            }
        }
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }
}
