/*
 * At the end of a crossfade animation, sets the final visibility on the summary screen: kind 0
 * toggles the status view, and any other kind toggles the body view.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.synovia.mycartracks.activity.SummaryActivity;

public final class SummaryAnimationListener extends AnimatorListenerAdapter {
  public final int kind;
  public final SummaryActivity activity;
  public final boolean visible;

  public SummaryAnimationListener(SummaryActivity activity, boolean visible, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.visible = visible;
  }

  @Override
  public final void onAnimationEnd( Animator animation ) {
    switch (kind) {
      case 0:
        activity.statusView.setVisibility( visible ? View.VISIBLE : View.GONE );
        return;
      default:
        // The sense is inverted here, so the body is hidden when visible is true.
        activity.bodyView.setVisibility( visible ? View.GONE : View.VISIBLE );
        return;
    }
  }
}
