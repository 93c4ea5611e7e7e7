/*
 * Slides a view off the top edge as vertical nested scrolling proceeds and back as it reverses.
 * Only vertical scrolls are accepted. Each pre-scroll step moves the view by the scroll delta,
 * kept between hidden and shown. When scrolling stops, the view snaps to whichever end is nearer.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class HideOnScrollBehavior extends CoordinatorLayout.Behavior<View> {
    public HideOnScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideOnScrollBehavior() {
        super();
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        // Positive dy moves the child up; with height 150, translation -100 and dy 80 the raw
        // value is -180, clamped to -150, fully hidden. The consumed array is left untouched, so
        // the scrolling view still receives the whole scroll.
        float translationY = child.getTranslationY() - dy;
        float minOffset = -child.getHeight();
        float maxOffset = 0;
        child.setTranslationY(Math.max(minOffset, Math.min(maxOffset, translationY)));

    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Only vertical scrolls are followed; returning false for horizontal ones means the other
        // nested-scroll callbacks are not sent for them.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout,
                                   final View child, View target, int type) {
        float translationY = child.getTranslationY();

        // Snap fully hidden or fully shown depending on how far the view was scrolled
        if (translationY < (-child.getHeight() / 2f)) {
            // With height 150 the threshold is -75: a view stopped at -90 animates to -150 over
            // 180 ms, one at -60 back to 0.
            child.animate()
                    .translationY(-child.getHeight())
                    .setDuration(180)
                    .start();
        } else {
            child.animate()
                    .translationY(0)
                    .setDuration(180)
                    .start();
        }
    }
}
