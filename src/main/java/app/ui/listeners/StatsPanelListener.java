/*
 * Keeps the statistics screen's toolbar and parent layout in step with its sliding-up panel. While
 * the panel slides, the toolbar hides once the panel is more than 90% open. When the panel
 * settles, the parent frame is hidden only in the expanded state and shown in every other state.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.FrameLayout;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.StatsActivity3;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import logging.AppLog;
import logging.Logger;

public final class StatsPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    public final StatsActivity3 statsActivity;

    public StatsPanelListener(StatsActivity3 activity) {
        statsActivity = activity;
    }

    @Override
    public final void onPanelSlide(View panel, float slideOffset) {
        StatsActivity3 activity = statsActivity;
        // slideOffset runs from 0 when collapsed to 1 when expanded, so 0.95 hides the toolbar
        // while 0.9 itself keeps it visible. The visibility checks avoid setting the same value
        // again on every slide event.
        if (slideOffset > 0.9) {
            if (activity.mToolbar.getVisibility() != View.INVISIBLE) {
                activity.mToolbar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (activity.mToolbar.getVisibility() != View.VISIBLE) {
                activity.mToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        Logger logger = AppLog.logger;
        logger.info("onPanelStateChanged " + newState, new Object[0]);
        FrameLayout frameLayout = statsActivity.findViewById(R.id.a_stats3_parent);
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            frameLayout.setVisibility(View.INVISIBLE);
        } else {
            frameLayout.setVisibility(View.VISIBLE);
        }
    }
}
