/*
 * Applies the final visibility when an animation on the yearly statistics screen ends. Variant 0
 * shows statusView when visible is true and removes it otherwise. Other variants do the opposite
 * to bodyView, so a pair built with the same flag swaps the two views.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.synovia.mycartracks.activity.TracksYearStatsActivity;

public final class YearStatsAnimatorListener extends AnimatorListenerAdapter {
    public final int variant;
    public final TracksYearStatsActivity activity;
    public final boolean visible;

    public YearStatsAnimatorListener(TracksYearStatsActivity tracksYearStatsActivity, boolean visible, int variant) {
        this.variant = variant;
        activity = tracksYearStatsActivity;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (variant) {
            case 0: {
                // GONE, unlike INVISIBLE, also frees the view's layout space.
                activity.statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            }
            default: {
                activity.bodyView.setVisibility(!visible ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }
}
