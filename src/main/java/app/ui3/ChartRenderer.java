/*
 * Holds the drawing setup for one chart line: fill paints for background and grid resolved from
 * color resource ids, two label paints derived from the grid paint, an integer formatter, a
 * reusable Path and an empty Range. Scale, offset, point count and visibility are mutable settings
 * that start at 1, 0, 5 and true.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;

import java.text.NumberFormat;

public final class ChartRenderer {

    public final Paint backgroundPaint;
    public final Paint gridPaint;
    public final Paint rightLabelPaint;
    public final Paint centerLabelPaint;
    public final NumberFormat integerFormat;
    public final Path path;
    public final int[] colors;
    public final Range range;
    public final int strokeLength;
    public final int labelGap;
    public final int lineIndex;

    public int scale = 1;
    public int offset = 0;
    public int pointCount = 5;
    public boolean visible = true;

    public ChartRenderer(Context context, int lineIndex, int[] colors, int strokeLength, int labelGap, int background, int grid) {
        this.lineIndex = lineIndex;
        this.colors = colors;
        this.strokeLength = strokeLength;
        this.labelGap = labelGap;

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(context.getResources().getColor(background));
        backgroundPaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setColor(context.getResources().getColor(grid));
        gridPaint.setAntiAlias(true);

        // This is the display density, not a font-scaled one, so labels are 18 and 12 times it,
        // e.g. 36 and 24 pixels at density 2.
        float scaledDensity = context.getResources().getDisplayMetrics().density;

        // Both label paints copy gridPaint before its stroke width is set below, so only gridPaint
        // gets width 2.
        centerLabelPaint = new Paint(gridPaint);
        centerLabelPaint.setTextSize(18 * scaledDensity);
        centerLabelPaint.setTextAlign(Paint.Align.CENTER);

        rightLabelPaint = new Paint(gridPaint);
        rightLabelPaint.setTextSize(12 * scaledDensity);
        rightLabelPaint.setTextAlign(Paint.Align.RIGHT);

        gridPaint.setStrokeWidth(2.0f);

        range = new Range();
        integerFormat = NumberFormat.getIntegerInstance();
        path = new Path();
    }
}
