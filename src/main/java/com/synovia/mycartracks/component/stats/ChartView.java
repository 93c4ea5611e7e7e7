/*
 * addDataPoints copies the points into a list guarded by its own lock, and onDraw takes a snapshot
 * under that lock, so points can arrive while a frame is drawn. Zoom level z shows 1/2^(z-1) of
 * the full x range, starting at scrollX, which onDraw clamps into range. The unit and series
 * setters and reset do not redraw; only zoomIn, zoomOut and resetScroll call invalidate.
 */
package com.synovia.mycartracks.component.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart of a track drawn by ChartStatsFragment: each data point is {x, elevation, speed}, x being
 * the distance (km or mi) or the time, as the fragment computes it. Elevation (series 0) and speed
 * (series 1) are drawn as lines over x, each scaled to its own range; the x axis can be zoomed in
 * powers of two and the last point can be marked with a pointer while recording.
 */
public class ChartView extends View {

    public static final int ELEVATION_SERIES = 0;
    public static final int SPEED_SERIES = 1;
    private static final int MIN_ZOOM_LEVEL = 1;
    private static final int MAX_ZOOM_LEVEL = 10;

    private final List<double[]> dataPoints = new ArrayList<>();
    private final boolean[] seriesEnabled = { true, true };
    private final int[] seriesColors = { Color.rgb(0x4C, 0xAF, 0x50), Color.rgb(0x21, 0x96, 0xF3) };
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean metricUnits = true;
    private boolean chartByDistance = true;
    private boolean showPointer = false;
    private int zoomLevel = MIN_ZOOM_LEVEL;
    /** First visible x value. */
    private double scrollX = 0d;

    public ChartView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11f * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMetricUnits(boolean metricUnits) {
        this.metricUnits = metricUnits;
    }

    public void setChartByDistance(boolean chartByDistance) {
        this.chartByDistance = chartByDistance;
    }

    /**
     * series must be ELEVATION_SERIES or SPEED_SERIES; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setChartValueSeriesEnabled(int series, boolean enabled) {
        seriesEnabled[series] = enabled;
    }

    public void setShowPointer(boolean showPointer) {
        this.showPointer = showPointer;
    }

    /** Adds the points (each {x, elevation, speed}) at the end of the chart. */
    public void addDataPoints(List<double[]> points) {
        synchronized (dataPoints) {
            for (double[] p : points) {
                // Each array is cloned, so later writes to the caller's arrays leave the chart
                // unchanged.
                dataPoints.add(p.clone());
            }
        }
    }

    /** Drops every point and returns to the whole, unzoomed chart. */
    public void reset() {
        synchronized (dataPoints) {
            dataPoints.clear();
        }
        // Only the point list is locked; the zoom level and scroll are plain fields.
        zoomLevel = MIN_ZOOM_LEVEL;
        scrollX = 0d;
    }

    public boolean canZoomIn() {
        return zoomLevel < MAX_ZOOM_LEVEL;
    }

    public boolean canZoomOut() {
        return zoomLevel > MIN_ZOOM_LEVEL;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoomLevel++;
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoomLevel--;
            invalidate();
        }
    }

    /** Scrolls so that the newest points are visible. */
    public void resetScroll() {
        double[] range = xRange();
        // Example: x from 0 to 8 at zoom 3 shows 8 / 4 = 2 units, so scrollX = max(0, 6) = 6 and
        // the view shows 6 to 8.
        double visible = (range[1] - range[0]) / (1 << (zoomLevel - 1));
        scrollX = Math.max(range[0], range[1] - visible);
        invalidate();
    }

    private double[] xRange() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        synchronized (dataPoints) {
            for (double[] p : dataPoints) {
                // Points with a NaN x count toward neither end of the range.
                if (Double.isNaN(p[0])) {
                    continue;
                }
                min = Math.min(min, p[0]);
                max = Math.max(max, p[0]);
            }
        }
        // With no usable x the range defaults to 0 to 1.
        if (min > max) {
            return new double[] { 0d, 1d };
        }
        // A single distinct x is widened by 1, so the divisions by end - start in onDraw never
        // divide by zero.
        if (min == max) {
            max = min + 1d;
        }
        return new double[] { min, max };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + 8f * density;
        float right = getWidth() - getPaddingRight() - 8f * density;
        float top = getPaddingTop() + 8f * density;
        // The bottom edge leaves room for one line of axis labels.
        float bottom = getHeight() - getPaddingBottom() - textPaint.getTextSize() - 8f * density;
        // A view too small to hold a plot area draws nothing, not even the axes.
        if (right <= left || bottom <= top) {
            return;
        }
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);

        double[] range = xRange();
        double visible = (range[1] - range[0]) / (1 << (zoomLevel - 1));
        // The clamp keeps the window inside the range when scrollX is stale. Example: with scrollX
        // 6 on 0 to 8 and zoom back at 1, visible is 8, so start = max(0, min(6, 0)) = 0.
        double start = Math.max(range[0], Math.min(scrollX, range[1] - visible));
        double end = start + visible;
        // The time axis gets no unit suffix, because formatX already writes h:mm.
        String unit = chartByDistance ? (metricUnits ? "km" : "mi") : "";
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(formatX(start) + unit, left, getHeight() - getPaddingBottom() - 2f * density, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(formatX(end) + unit, right, getHeight() - getPaddingBottom() - 2f * density, textPaint);

        List<double[]> points;
        synchronized (dataPoints) {
            // The drawing works on this copy without holding the lock, so addDataPoints is blocked
            // only for the copy.
            points = new ArrayList<>(dataPoints);
        }
        for (int series = 0; series < 2; series++) {
            if (!seriesEnabled[series]) {
                continue;
            }
            // Each series is scaled to the min and max over all points, not just the visible ones,
            // so zooming changes only the horizontal scale.
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (double[] p : points) {
                double v = p[series + 1];
                if (!Double.isNaN(v)) {
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                }
            }
            if (min > max) {
                continue;
            }
            if (min == max) {
                max = min + 1d;
            }
            Path path = new Path();
            boolean started = false;
            for (double[] p : points) {
                double x = p[0];
                double v = p[series + 1];
                // Skipped points do not break the path, so the line runs straight from the
                // previous drawn point to the next.
                if (Double.isNaN(x) || Double.isNaN(v) || x < start || x > end) {
                    continue;
                }
                // Example: x 7 in a window of 6 to 8 lands halfway between left and right.
                float px = left + (float) ((x - start) / (end - start)) * (right - left);
                float py = bottom - (float) ((v - min) / (max - min)) * (bottom - top);
                if (started) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    started = true;
                }
            }
            linePaint.setColor(seriesColors[series]);
            canvas.drawPath(path, linePaint);
        }

        // The pointer marks the x of the last point in insertion order, and the paint goes back to
        // gray for the next frame's axes.
        if (showPointer && !points.isEmpty()) {
            double x = points.get(points.size() - 1)[0];
            if (!Double.isNaN(x) && x >= start && x <= end) {
                float px = left + (float) ((x - start) / (end - start)) * (right - left);
                axisPaint.setColor(Color.RED);
                canvas.drawLine(px, top, px, bottom, axisPaint);
                axisPaint.setColor(Color.GRAY);
            }
        }
    }

    private String formatX(double x) {
        if (chartByDistance) {
            // The trailing space separates the number from the unit, as in "12.3 km".
            return String.format(java.util.Locale.getDefault(), "%.1f ", x);
        }
        // time axis: milliseconds as h:mm
        long minutes = (long) (x / 60000d);
        // Example: x = 5,400,000 ms is 90 minutes, shown as "1:30".
        return String.format(java.util.Locale.getDefault(), "%d:%02d", minutes / 60, minutes % 60);
    }
}
