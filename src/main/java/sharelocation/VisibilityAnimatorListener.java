/*
 * Sets the visibility of one of the activity's views when an animation ends, choosing the view by
 * mode.
 */
package sharelocation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.synovia.mycartracks.activity.share.ShareLocationActivity;

public final class VisibilityAnimatorListener
        extends AnimatorListenerAdapter {

    public VisibilityAnimatorListener(
            final ShareLocationActivity activity,
            final boolean visible,
            final int mode) {

        super();
        this.mode = mode;
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int i;

        switch (mode) {
            // Any mode other than 0 sets bodyView to the opposite of visible: true gives GONE and
            // false gives VISIBLE.
            default:
                i = (visible)
                        ? android.view.View.GONE
                        : android.view.View.VISIBLE;
                activity.bodyView.setVisibility(i);
                break;

            case 0:
                // Mode 0 sets statusView to VISIBLE when visible is true and to GONE when it is
                // false.
                i = (visible)
                        ? android.view.View.VISIBLE
                        : android.view.View.GONE;
                activity.statusView.setVisibility(i);
                break;
        }
    }

    public final ShareLocationActivity activity;
    public final int mode;
    public final boolean visible;
}
