// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (the library is not served
// here): a plain View (a ViewGroup without children, as the library's) that holds the chart data, draws the "no data" text, the description and the
// legend, and leaves the data drawing to its subclasses. animateY grows the values from zero.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T data;
    private String noDataText = "No chart data available.";
    private Description description = new Description();
    private final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected boolean highlightPerTapEnabled = true;
    protected int maxVisibleValueCount = 100;
    private final float[] extraOffsets = new float[4];
    /** 0..1 while animateY runs, 1 otherwise. */
    protected float phaseY = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // no children
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the chart shows the no-data text again. */
    public void clear() {
        this.data = null;
        invalidate();
    }

    /** Recomputes the ranges after the data changed; call invalidate to redraw. */
    public void notifyDataSetChanged() {
        if (data != null) {
            calcMinMax();
        }
    }

    protected abstract void calcMinMax();

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /** Value labels are drawn only while the chart has fewer entries than this. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    /** Extra room around the chart in dp: left, top, right, bottom. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** Grows the values from zero to their size in the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The colour keys the legend shows, as label and colour. */
    protected abstract void collectLegendEntries(List<String> labels, List<Integer> colors);

    /** Draws the data inside the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data that exists but has no entries also takes this branch and shows the no-data text,
        // unlike the library, which shows it only while the data is null.
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setColor(Color.rgb(247, 189, 51));
                textPaint.setTextSize(dp(12f));
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        RectF content = new RectF(
                getPaddingLeft() + dp(extraOffsets[0]),
                getPaddingTop() + dp(extraOffsets[1]),
                getWidth() - getPaddingRight() - dp(extraOffsets[2]),
                getHeight() - getPaddingBottom() - dp(extraOffsets[3]));
        java.util.ArrayList<String> labels = new java.util.ArrayList<>();
        java.util.ArrayList<Integer> colors = new java.util.ArrayList<>();
        if (legend.isEnabled()) {
            collectLegendEntries(labels, colors);
        }
        float legendHeight = labels.isEmpty() ? 0f : legendHeight(labels.size());
        if (!labels.isEmpty() && !legend.isDrawInsideEnabled()) {
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                content.top += legendHeight;
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                content.bottom -= legendHeight;
            }
        }
        drawData(canvas, content);
        if (!labels.isEmpty()) {
            drawLegend(canvas, labels, colors, legendHeight);
        }
        if (description != null && description.isEnabled() && description.getText() != null
                && !description.getText().isEmpty()) {
            textPaint.setColor(description.getTextColor());
            textPaint.setTextSize(dp(description.getTextSize()));
            textPaint.setTypeface(description.getTypeface());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(),
                    getWidth() - getPaddingRight() - dp(description.getXOffset()),
                    getHeight() - getPaddingBottom() - dp(description.getYOffset()), textPaint);
        }
    }

    private float legendHeight(int count) {
        float line = Math.max(dp(legend.getFormSize()), dp(legend.getTextSize())) + dp(4f);
        int lines = legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? count : 1;
        return lines * line + dp(legend.getYOffset());
    }

    private void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors, float height) {
        float form = dp(legend.getFormSize());
        float gap = dp(legend.getXEntrySpace());
        float line = Math.max(form, dp(legend.getTextSize())) + dp(4f);
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setTypeface(legend.getTypeface());
        textPaint.setTextAlign(Paint.Align.LEFT);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = 0f;
        for (String label : labels) {
            float w = form + dp(5f) + textPaint.measureText(label == null ? "" : label);
            width = vertical ? Math.max(width, w) : width + w + gap;
        }
        float left;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                left = (getWidth() - width) / 2f;
                break;
            case RIGHT:
                left = getWidth() - getPaddingRight() - dp(legend.getXOffset()) - width;
                break;
            default:
                left = getPaddingLeft() + dp(legend.getXOffset());
        }
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = getPaddingTop() + dp(legend.getYOffset());
                break;
            case CENTER:
                top = (getHeight() - height) / 2f;
                break;
            default:
                top = getHeight() - getPaddingBottom() - height;
        }
        float x = left;
        float y = top;
        for (int i = 0; i < labels.size(); i++) {
            fillPaint.setColor(colors.get(i));
            canvas.drawRect(x, y + (line - form) / 2f, x + form, y + (line + form) / 2f, fillPaint);
            String label = labels.get(i) == null ? "" : labels.get(i);
            canvas.drawText(label, x + form + dp(5f), y + line / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            if (vertical) {
                y += line;
            } else {
                x += form + dp(5f) + textPaint.measureText(label) + gap;
            }
        }
    }
}
