package pager;

import androidx.viewpager2.widget.ViewPager2;

import com.synovia.mycartracks.activity.MainActivity3;

/**
 * Page changes of the main screen's pager (kind 1): the tab button of the page shown is checked
 * and the other one unchecked, as a tap on the tab does.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final MainActivity3 activity;
    public final int kind;

    public PageChangeCallback(MainActivity3 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        if (kind != 1 || activity.homeButton == null || activity.tracksButton == null) {
            return;
        }
        activity.homeButton.setChecked(position == 0);
        activity.tracksButton.setChecked(position == 1);
    }
}
