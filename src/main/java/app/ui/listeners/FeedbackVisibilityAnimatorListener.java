/*
 * Sets a view's final visibility when an animation ends. Index 0 applies the visible flag to the
 * status view, and any other index applies the opposite to the body view.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.synovia.mycartracks.activity.FeedbackActivity;

/**
 * Listener for animations on the Feedback page.
 */
public final class FeedbackVisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final FeedbackActivity activity;
    public final boolean visible;
    public final int index;

    public FeedbackVisibilityAnimatorListener(FeedbackActivity feedbackActivity, boolean visible, int index) {
        this.index = index;
        activity = feedbackActivity;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (index) {
            case 0:
                activity.statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
                return;
            default:
                // This is inverted compared with the status branch: visible true hides the body.
                // Passing the same flag to both indexes therefore shows one view and hides the
                // other.
                activity.bodyView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}
