package app.ui.listeners;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.MainFragment;
import app.tracklist.TracksFragment;
import pager.PagerAdapterBase;

public final class ChecklistPagerAdapter extends PagerAdapterBase {

    public ChecklistPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public final androidx.fragment.app.a0_2 createFragment(int position) {
        // Position 1 gives TracksFragment. Every other position gives MainFragment.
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
        // Two pages, so only positions 0 and 1 are ever requested.
        return 2;
    }
}
