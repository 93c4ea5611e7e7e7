/*
 * Sets the visibility of TracksMonthStatsActivity's status or body view once an animation ends,
 * with the mode and flag chosen at construction.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.synovia.mycartracks.activity.TracksMonthStatsActivity;

public final class ProgressVisibilityListener extends AnimatorListenerAdapter {
    public final int mode;
    public final TracksMonthStatsActivity activity;
    public final boolean visible;

    public ProgressVisibilityListener(TracksMonthStatsActivity tracksMonthStatsActivity, boolean z, int k) {
        mode = k;
        this.activity = tracksMonthStatsActivity;
        this.visible = z;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Mode 0 shows the status view when visible is true; any other mode applies the inverse to
        // the body, so visible true hides the body.
        switch (mode) {
            case 0:
                activity.statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
                break;
            default:
                activity.bodyView.setVisibility(visible ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
