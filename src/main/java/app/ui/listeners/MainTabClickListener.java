/*
 * Handles taps on the three bottom buttons of MainActivity3, chosen by mode: 0 is home, 1 is
 * tracks, and any other mode opens the overflow popup menu. The home and tracks branches set both
 * buttons' checked states by hand and move the pager. When the pager is on that page, they scroll
 * its content back to the top, so tapping the current tab again returns to the start.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupMenu;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MainFragment;
import app.tracklist.TracksFragment;
import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.MainActivity3;

/**
 * Click listener for the bottom navigation items.
 */
public final class MainTabClickListener implements View.OnClickListener {
    public final MainActivity3 activity;
    public final int mode;

    public MainTabClickListener(MainActivity3 activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Home.
                MainActivity3 mainActivity = activity;
                mainActivity.homeButton.setChecked(true);
                mainActivity.tracksButton.setChecked(false);
                mainActivity.viewPager.setCurrentItem(0);
                // The page is read back after setCurrentItem, and scrolling happens only if the
                // pager really shows page 0.
                if (mainActivity.viewPager.getCurrentItem() == 0) {
                    Fragment fragment = mainActivity.findFragmentAt(0);
                    // The fragment at that position may be missing or of another type. In that
                    // case the tap only switches the page.
                    if (fragment instanceof MainFragment) {
                        MainFragment mainFragment = (MainFragment) fragment;
                        NestedScrollView nestedScrollView = mainFragment.scrollView;
                        if (nestedScrollView != null) {
                            // Any nested scroll in progress is stopped first, and then the view
                            // scrolls smoothly back to y 0.
                            nestedScrollView.stopNestedScroll();
                            mainFragment.scrollView.smoothScrollTo(0, 0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }

            case 1: {
                // Tracks.
                MainActivity3 mainActivity = activity;
                mainActivity.homeButton.setChecked(false);
                mainActivity.tracksButton.setChecked(true);
                mainActivity.viewPager.setCurrentItem(1);
                // Same check as the home branch, for page 1 and the tracks list.
                if (mainActivity.viewPager.getCurrentItem() == 1) {
                    Fragment fragment = mainActivity.findFragmentAt(1);
                    if (fragment instanceof TracksFragment) {
                        TracksFragment tracksFragment = (TracksFragment) fragment;
                        RecyclerView recyclerView = tracksFragment.recyclerView;
                        if (recyclerView != null) {
                            // Stops any ongoing fling before smoothly scrolling to position 0, the
                            // first item of the list.
                            recyclerView.stopScroll();
                            tracksFragment.recyclerView.smoothScrollToPosition(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                MainActivity3 mainActivity = activity;
                // Unlike home and tracks, this branch leaves the pager and the other buttons alone
                // and only clears its own checked state.
                mainActivity.moreButton.setChecked(false);
                PopupMenu popupMenu = new PopupMenu(mainActivity, view, 0, R.attr.popupMenuStyle, R.style.Widget_Material3_PopupMenu);
                popupMenu.getMenuInflater().inflate(R.menu.main_menu3, popupMenu.getMenu());
                // Both the item listener and the dismiss listener receive this listener. The item
                // listener reaches MainActivity3 through its activity field.
                popupMenu.setOnMenuItemClickListener(new MainMenuItemClickListener(this));
                popupMenu.setOnDismissListener(new MenuDismissListener(this));
                popupMenu.show();
            }
        }
    }
}
