/*
 * Keeps the tour screen in step with its pager. On each page selection it records the page on the
 * activity, moves the indicator, and recolors and relabels the skip button, using one of the four
 * colors passed in, one per page.
 */
package app.ui.listeners;

import android.widget.TextView;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.TourActivity2;

public final class TourPageChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    public final TourActivity2 activity;
    public final int page0Color;
    public final int page1Color;
    public final int page2Color;
    public final int page3Color;

    public TourPageChangeListener(TourActivity2 activity, int page0Color,
                                  int page1Color, int page2Color, int page3Color) {
        this.activity = activity;
        this.page0Color = page0Color;
        this.page1Color = page1Color;
        this.page2Color = page2Color;
        this.page3Color = page3Color;
    }

    @Override
    public final void onPageScrolled(int pos, float offset, int offsetPixels) {
    }

    // page selected
    @Override
    public final void onPageSelected(int index) {
        activity.currentPage = index;
        activity.selectIndicator(index);
        // An index outside 0 to 3 keeps the previous text color.
        switch (index) {
            case 0:
                activity.skipButton.setTextColor(page0Color);
                break;
            case 1:
                activity.skipButton.setTextColor(page1Color);
                break;
            case 2:
                activity.skipButton.setTextColor(page2Color);
                break;
            case 3:
                activity.skipButton.setTextColor(page3Color);
                break;
        }

        TextView textView = activity.skipButton;
        // Only the last page, index 3, labels the button as next; every other page shows skip.
        if (index == 3) {
            textView.setText(R.string.next2);
        } else {
            textView.setText(R.string.skip);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

}
