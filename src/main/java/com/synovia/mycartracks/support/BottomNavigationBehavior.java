/*
 * CoordinatorLayout behavior that slides a bottom view down out of sight as content scrolls and
 * then snaps it fully shown or fully hidden. onStartNestedScroll accepts vertical scrolls, records
 * their type and cancels any running snap. onNestedPreScroll moves the view with each step, and
 * onStopNestedScroll picks the direction that animateVisibility animates.
 */
package com.synovia.mycartracks.support;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.coordinatorlayout.widget.e_2;

import com.google.android.material.snackbar.Snackbar$SnackbarLayout;

public class BottomNavigationBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Set true by both constructors and never changed.
     */
    public final boolean enabled;

    /**
     * Animator that slides the view in or out.
     */
    public ValueAnimator animator;
    /**
     * Type of the most recently started nested scroll (0 touch, 1 non-touch).
     */
    public int nestedScrollAxes;

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
    }

    public BottomNavigationBehavior() {
        enabled = true;
    }

    @Override
    public final boolean b(View parent, View dependency) {
        if (dependency instanceof Snackbar$SnackbarLayout) {
            Snackbar$SnackbarLayout snackbarLayout = (Snackbar$SnackbarLayout) dependency;
            if (snackbarLayout.getLayoutParams() instanceof e_2) {
                e_2 params = (e_2) snackbarLayout.getLayoutParams();

                // anchor the snackbar to this view
                int id = parent.getId();
                params.l = null;
                params.k = null;
                params.f = id;
                params.d = 1;
                params.c = 1;

                snackbarLayout.setLayoutParams(params);
            }
        }
        // Returns false for every dependency, after at most editing a Snackbar layout's params.
        return false;
    }

    @Override
    public final void onNestedPreScroll(
            CoordinatorLayout coordinatorLayout,
            final V child,
            View target,
            int dx,
            int dy,
            int[] consumed,
            int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        // Intersect the motion vector and the child view translation to determine the change in the
        // child view's vertical translation.
        float currentTranslation = child.getTranslationY();
        // Clamps to [0, height]: with height 120, translation 100 and dy 50 it becomes min(150,
        // 120) = 120, and from 10 with dy -30 it becomes max(0, -20) = 0. consumed is left
        // untouched, so the target still scrolls by the full dy.
        float newTranslation = Math.min(currentTranslation + dy, child.getHeight());
        newTranslation = Math.max(0, newTranslation);
        child.setTranslationY(newTranslation);
    }

    @Override
    public final boolean onStartNestedScroll(
            CoordinatorLayout coordinatorLayout,
            final V child,
            View directTargetChild,
            View target,
            int nestedScrollAxes,
            int type) {
        // The axes value is a bitmask, so a scroll on both axes (2 | 1 = 3) is refused as well as
        // a horizontal one.
        if (nestedScrollAxes != View.SCROLL_AXIS_VERTICAL) {
            return false;
        }
        this.nestedScrollAxes = type;
        if (animator != null) {
            // Stops a snap in progress so that it does not fight the translation the new scroll
            // sets.
            animator.cancel();
        }
        return true;
    }

    @Override
    public final void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int type) {
        // type 1 is a non-touch (fling) scroll
        if (!enabled || (nestedScrollAxes != View.SCROLL_AXIS_NONE && type != 1)) {
            // A scroll that started as touch (stored 0) always snaps; one that started as
            // non-touch snaps only when a non-touch scroll stops.
            return;
        }
        // With height 120, a translation of 60 hides the view and 59 shows it.
        boolean shouldHide = child.getTranslationY() >= child.getHeight() * 0.5f;
        animateVisibility(child, !shouldHide);
    }

    public final void animateVisibility(final View child, final boolean visible) {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(150);
            // The listener is attached only when the animator is first built, with the child from
            // that first call.
            animator.addUpdateListener(new TranslationUpdateListener(0, child));
        } else {
            animator.cancel();
        }

        int targetTranslation = visible ? 0 : child.getHeight();
        float currentTranslation = child.getTranslationY();
        // Starts from the current translation, so a partly slid view finishes in 150 ms whatever
        // distance is left.
        animator.setFloatValues(currentTranslation, targetTranslation);
        animator.start();
    }
}
