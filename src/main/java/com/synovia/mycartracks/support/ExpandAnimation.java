/*
 * Animates an expandable panel's content height from a start value to an end value, setting new
 * layout params on each animation frame.
 */
package com.synovia.mycartracks.support;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation{
    public final int startHeight;
    public final ExpandablePanelView panel;
    public final int heightDelta;

    public ExpandAnimation(ExpandablePanelView view, int startHeight, int endHeight){
        this.panel = view;
        this.startHeight = startHeight;
        // Kept as a difference so each frame needs one multiply-add; a negative delta animates a
        // collapse.
        this.heightDelta = endHeight - startHeight;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = ExpandablePanelView.getContent(panel).getLayoutParams();
        // Example: start 100 and end 300 at interpolated time 0.5 give 100 + 200 × 0.5 = 200; the
        // int cast drops fractions.
        layoutParams.height = (int) (startHeight + heightDelta * interpolatedTime);
        ExpandablePanelView.getContent(panel).setLayoutParams(layoutParams);
    }

    @Override
    public final boolean willChangeBounds() {
        // Tells the framework that the layout bounds change while the animation runs.
        return true;
    }
}
