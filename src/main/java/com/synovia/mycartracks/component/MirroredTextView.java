/*
 * Text view that is turned 180 degrees and also mirrored horizontally when drawn. The two together
 * flip it vertically, leaving glyphs upside down in left-to-right order.
 */
package com.synovia.mycartracks.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MirroredTextView extends AppCompatTextView {
    public MirroredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Rotate the text 180 degrees
        setRotation(180);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Shifting by the width before scaling x by -1 maps x to width minus x, which keeps the
        // mirrored text inside the view's bounds.
        canvas.translate(this.getWidth(), 0);
        canvas.scale(-1, 1);
        super.onDraw(canvas);
    }
}
