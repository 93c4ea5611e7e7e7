/*
 * Implements the pager listener interface k_2; its b and c callbacks ignore every call and its
 * arguments.
 */
package app.ui.listeners;

import androidx.viewpager.widget.k_2;

import com.synovia.mycartracks.activity.StatsActivity2;

public final class PageChangeListener implements k_2 {
    @Override
    public final void b(float f, int i) {
    }

    @Override
    public final void c(int i) {
    }

    @Override
    public final void d(int i) {
        int pageIndex = StatsActivity2.pageIndex;
        throw null;
    }
}
