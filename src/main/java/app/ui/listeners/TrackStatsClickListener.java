/*
 * Handles clicks on the track stats screen. Mode 1 opens a chart fragment over the screen, while
 * mode 0 and any other mode call TrackStatsActivity.showStatsFragment.
 */
package app.ui.listeners;

import android.view.View;

import app.callbacks.ChartStatsFragment;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TrackStatsActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Click listener for the Track Stats page.
 */
public final class TrackStatsClickListener implements View.OnClickListener {
    public final TrackStatsActivity activity;
    public final int mode;

    public TrackStatsClickListener(TrackStatsActivity trackStatsActivity, int mode) {
        this.mode = mode;
        activity = trackStatsActivity;
    }

    @Override
    public final void onClick(View view) {
        int id;
        switch (mode) {
            case 0:
                TrackStatsActivity.showStatsFragment(activity);
                return;

            case 1:
                id = TrackStatsActivity.ZERO_VALUE;
                final ChartStatsFragment chartStatsFragment = new ChartStatsFragment();
                FragmentManager supportFragmentManager =
                        activity.getSupportFragmentManager();
                FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
                // The transaction goes on the back stack, so pressing back removes the chart and
                // shows what was under it again.
                backStackRecord.addToBackStack(null);
                // add keeps the existing content of a_track_stats_parent and places the chart on
                // top rather than replacing it.
                backStackRecord.add(R.id.a_track_stats_parent, chartStatsFragment,
                        null);
                // commitAllowingStateLoss still commits after the activity state has been saved,
                // with the risk that the change is lost if the activity is later restored.
                backStackRecord.commitAllowingStateLoss();
                return;

            default:
                TrackStatsActivity.showStatsFragment(activity);
        }
    }
}
