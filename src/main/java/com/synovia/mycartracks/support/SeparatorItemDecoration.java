/*
 * Separates RecyclerView items with a solid colored band spacing pixels tall. getItemOffsets
 * leaves room above every item except adapter position 0. onDraw fills that gap across the full
 * width and also fills each item's own bounds with the same paint.
 */
package com.synovia.mycartracks.support;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SeparatorItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;
    public final Paint dividerPaint;

    public SeparatorItemDecoration(int spacing, int dividerColor) {
        this.spacing = spacing;
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns -1 for a view without an adapter position. That view
        // also gets the top offset, because only 0 is excluded.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = spacing;
        }
        // Horizontal offsets are forced to zero, so items keep the full width.
        outRect.left = 0;
        outRect.right = 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int index = parent.getChildAdapterPosition(view);
            if (index != 0) {
                float dividerLeft = 0;
                // The band fills exactly the offset reserved in getItemOffsets, from spacing
                // pixels above the item's top down to its top.
                float dividerTop = view.getTop() - spacing;
                float dividerRight = parent.getWidth();
                float dividerBottom = view.getTop();
                canvas.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
            }
            float boxLeft = view.getLeft();
            float boxTop = view.getTop();
            float boxRight = view.getRight();
            float boxBottom = view.getBottom();
            // The same paint also covers the item's own area, behind the item view, because onDraw
            // runs before the children are drawn.
            canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, dividerPaint);
        }
    }
}
