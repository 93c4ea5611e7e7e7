/*
 * Lays out a colour swatch (three times the 16 dp padding tall) above three sliders, each running
 * 0 to 255 and starting at the matching channel of the given colour. Each slider reports its
 * changes to this view, which repaints the swatch with getColor(). ColorPickerDialog reads
 * getColor() when OK is pressed. The alpha of the given colour is dropped, because Color.rgb
 * always builds an opaque colour.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks an opaque colour with one slider per channel (red, green, blue) over a swatch that shows
 * the colour picked so far.
 */
public final class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public final View swatch;
    public final SeekBar red;
    public final SeekBar green;
    public final SeekBar blue;

    public ColorPickerView(Context context, int color) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, 0);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 3));
        red = channel(context, Color.red(color), Color.RED);
        green = channel(context, Color.green(color), Color.GREEN);
        blue = channel(context, Color.blue(color), Color.BLUE);
        // channel sets the progress before it attaches the listener, so no callback paints the
        // starting colour; it is painted here once all three bars exist.
        swatch.setBackgroundColor(getColor());
    }

    private SeekBar channel(Context context, int value, int tint) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setProgressTintList(android.content.res.ColorStateList.valueOf(tint));
        // The listener is attached only after setProgress, which keeps onProgressChanged from
        // calling getColor while green or blue is still null during construction.
        bar.setOnSeekBarChangeListener(this);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    public final int getColor() {
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic changes alike; for example red 128, green 0 and
        // blue 255 paint the swatch rgb(128, 0, 255).
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
