/*
 * Shows the collapsing toolbar title only while the app bar is fully collapsed, and clears it once
 * the bar moves away from that point.
 */
package app.ui.listeners;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.synovia.mycartracks.activity.MainActivity2;

public final class ToolbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final MainActivity2 activity;
    public final CollapsingToolbarLayout collapsingToolbar;
    public boolean titleShown;
    public int totalScrollRange;

    public ToolbarOffsetListener(MainActivity2 activity, CollapsingToolbarLayout collapsingToolbar) {
        this.activity = activity;
        this.collapsingToolbar = collapsingToolbar;
        titleShown = true;
        totalScrollRange = -1;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The scroll range is read on the first call and then cached; -1 means it is not yet
        // known.
        if (totalScrollRange == -1)
            totalScrollRange = appBarLayout.getTotalScrollRange();
        // Offsets run from 0 when expanded down to minus the range, so the sum is zero only when
        // fully collapsed, for example range 300 at offset -300.
        if (totalScrollRange + verticalOffset == 0) {
            activity.toolbar.setTitle("TODO: custom toolbar?");
            collapsingToolbar.setTitleEnabled(true);
            titleShown = true;
        } else if (titleShown) {
            activity.toolbar.setTitle("");
            collapsingToolbar.setTitleEnabled(false);
            titleShown = false;
        }
    }
}
