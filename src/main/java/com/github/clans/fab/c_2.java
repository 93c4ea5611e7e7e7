package com.github.clans.fab;

import android.view.animation.Animation;

import com.synovia.mycartracks.component.MessagePanelView;

/**
 * Fade-out listener of the app's message panels (the app's own class under this name), chosen by
 * kind. Kind 3: when the fade-out of a MessagePanelView ends, the panel takes the visibility last
 * requested for it (setVisibility(…, true) only starts the fade). Kind 2 does the same for
 * InfoMessagePanelView, which is not in the build yet; it joins here when that view comes in.
 */
public final class c_2 implements Animation.AnimationListener {
    public final int kind;
    public final Object view;

    public c_2(int kind, Object view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (kind) {
            case 3: {
                MessagePanelView panel = (MessagePanelView) view;
                MessagePanelView.setSuperVisibility(panel, MessagePanelView.getTargetVisibility(panel));
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
