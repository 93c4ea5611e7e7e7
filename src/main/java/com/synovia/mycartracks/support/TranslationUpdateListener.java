/*
 * On each animation frame, mode 0 moves the view vertically to the animator's current value, which
 * must be a Float. Any other mode only invalidates the view so it redraws.
 */
package com.synovia.mycartracks.support;

import android.animation.ValueAnimator;
import android.view.View;

public final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final View view;

    public TranslationUpdateListener(int i, View view2) {
        this.mode = i;
        this.view = view2;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (mode) {
            case 0:
                this.view.setTranslationY(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            default:
                this.view.invalidate();
                return;
        }
    }
}
