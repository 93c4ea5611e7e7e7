/*
 * Implements every AnimationListener callback as empty, for places that need a listener but should
 * not react to the animation.
 */
package app.callbacks;

import android.view.animation.Animation;

/** No-op animation listener. */
public final class EmptyAnimationListener implements Animation.AnimationListener {

	@Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
