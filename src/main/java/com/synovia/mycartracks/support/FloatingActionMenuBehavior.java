/*
 * Lifts a floating action menu above any Snackbar that overlaps it in a CoordinatorLayout. The
 * layout reports every Snackbar layout as a dependency. On each change or removal,
 * updateTranslation computes the upward offset from all overlapping snackbars. It compares that
 * offset with the one last applied, which is kept in a field between calls.
 */
package com.synovia.mycartracks.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior {
    /**
     * Offset last applied to the child, in pixels; 0 or negative, because it is built with
     * Math.min from 0.
     */
    public float snackbarOffset;

    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Dependencies other than a snackbar, or a child that is not a FloatingActionMenu, are
        // ignored.
        if (!(child instanceof FloatingActionMenu) || !(dependency instanceof Snackbar.SnackbarLayout)) {
            return false;
        }
        updateTranslation(parent, child, dependency);
        // Returns false because only translation changes, not the child's laid-out size or
        // position.
        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if ((child instanceof FloatingActionMenu) && (dependency instanceof Snackbar.SnackbarLayout)) {
            updateTranslation(parent, child, dependency);
        }
    }

    public final void updateTranslation(CoordinatorLayout parent, View child, View dependency) {
        // Starts at 0 so the result is never positive; with no overlapping snackbar the menu
        // returns to its resting place.
        float snackbarOffset = 0f;

        List<View> dependencies = parent.getDependencies(child);
        for (int i = 0, z = dependencies.size(); i < z; i++) {
            View view = dependencies.get(i);
            // Each overlapping snackbar pulls the offset up by its visible height; a 144 px
            // snackbar at translationY 0 gives 0 - 144 = -144, and the most negative value wins.
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                snackbarOffset = Math.min(snackbarOffset,
                        ViewCompat.getTranslationY(view) - view.getHeight());
            }
        }

        // Nothing happens when the offset is unchanged, which avoids restarting animations on
        // every callback.
        if (snackbarOffset != this.snackbarOffset) {
            // Cancels any running translation so a new animation or a direct set does not fight a
            // previous one.
            ViewCompat.animate(child).cancel();

            // We check if the snackbar has just appeared or disappeared and
            // animate the FAB if so.
            if (Math.abs(snackbarOffset - this.snackbarOffset) == dependency.getHeight()) {
                ViewCompat.animate(child).translationY(
                        Math.min(0, snackbarOffset)
                ).setListener(null);
            } else {
                ViewCompat.setTranslationY(child, snackbarOffset);
            }

            this.snackbarOffset = snackbarOffset;

        }
    }
}
