/*
 * Supplies the two pages of a ViewPager2: page 0 is a MainFragment and page 1 is a TracksFragment.
 */
package app.ui.listeners;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.MainFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.tracklist.TracksFragment;

public final class ChecklistPagerAdapter extends FragmentStateAdapter {

    public ChecklistPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public final Fragment createFragment(int position) {
        // Positions beyond 1 also yield a MainFragment, though getItemCount keeps the pager from
        // asking for them.
        if (position != 0) {
            if (position != 1) {
                return new MainFragment();
            } else {
                return new TracksFragment();
            }
        } else {
            return new MainFragment();
        }
    }

    @Override
    public final int getItemCount() {
        return 2;
    }
}
