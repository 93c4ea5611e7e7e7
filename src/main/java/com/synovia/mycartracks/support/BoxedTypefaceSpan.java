/*
 * Text span that draws and measures text in the bundled boxedmedium font. The typeface is loaded
 * from the app's assets once and kept in a static cache shared by every instance, so later spans
 * reuse it.
 */
package com.synovia.mycartracks.support;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.fragment.app.FragmentActivity;

public final class BoxedTypefaceSpan extends MetricAffectingSpan {
    /**
     * Holds up to 12 typefaces keyed by font file name; only one key is used here.
     */
    public static final androidx.collection.LruCache<String, Typeface> typefaceCache = new androidx.collection.LruCache<>(12);
    public Typeface typeface;

    public BoxedTypefaceSpan(FragmentActivity activity) {
        androidx.collection.LruCache<String, Typeface> c0_2 = typefaceCache;
        this.typeface = c0_2.get("boxedmedium.ttf");
        if (this.typeface == null) {
            // Reached only on a cache miss; the asset path is the cache key prefixed with fonts/.
            this.typeface = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/" + "boxedmedium.ttf");
            c0_2.put("boxedmedium.ttf", this.typeface);
        }
    }

    @Override
    public final void updateDrawState(TextPaint drawState) {
        drawState.setTypeface(typeface);
        drawState.setFlags(drawState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void updateMeasureState(TextPaint measureState) {
        // Measuring uses the same typeface and flag as drawing, so measured widths match the drawn
        // text; OR-ing the flag keeps the paint's other flags.
        measureState.setTypeface(typeface);
        measureState.setFlags(measureState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
