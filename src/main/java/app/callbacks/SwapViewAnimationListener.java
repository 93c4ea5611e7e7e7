package app.callbacks;

import android.view.View;
import android.view.animation.Animation;

/** Animation listener that, when the animation ends, hides two views of the HUD stats fragment, shows two others and starts the next animation on the given view. */
public final class SwapViewAnimationListener implements Animation.AnimationListener {
    public final HudStatsFragment fragment;
    public final View view;
    public final Animation animation;

    public SwapViewAnimationListener(HudStatsFragment fragment, View view, Animation animation) {
        super();
        this.fragment = fragment;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        fragment.titleTextView.setVisibility(View.GONE);
        fragment.subtitleTextView.setVisibility(View.GONE);
        fragment.title2TextView.setVisibility(View.VISIBLE);
        fragment.subtitle2TextView.setVisibility(View.VISIBLE);
        // Starts the animation passed to the constructor, not the one that just ended.
        view.startAnimation(this.animation);
    }


    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation){
    }
}
