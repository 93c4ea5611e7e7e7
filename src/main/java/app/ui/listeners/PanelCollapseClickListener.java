/*
 * Collapses the statistics activity's sliding-up panel when the attached view is clicked, whatever
 * state the panel was in before, by setting its state to COLLAPSED directly.
 */
package app.ui.listeners;

import android.view.View;

import com.synovia.mycartracks.activity.StatsActivity3;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class PanelCollapseClickListener implements View.OnClickListener {
    public final StatsActivity3 activity;

    public PanelCollapseClickListener(StatsActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
