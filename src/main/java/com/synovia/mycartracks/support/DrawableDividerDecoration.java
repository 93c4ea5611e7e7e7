/*
 * Draws the divider drawable under every visible child of a RecyclerView. Each divider spans the
 * padded width, starts at the child's bottom plus its bottom margin, and is as tall as the
 * drawable's intrinsic height.
 */
package com.synovia.mycartracks.support;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class DrawableDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * This must be set before the first draw. The code uses it without a null check, and a
     * drawable with intrinsic height -1 yields a negative height.
     */
    public Drawable divider;

    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {

        Drawable drawable = divider;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The bottom margin is added so the divider starts below the margin, not directly
            // under the child.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + drawable.getIntrinsicHeight();
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(c);
        }
    }

}
