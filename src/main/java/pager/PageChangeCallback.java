package pager;

import androidx.viewpager2.widget.ViewPager2;

import android.view.View;

import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.activity.mileage.MileageRatesConfigActivity;

/**
 * Page changes of the main screen's pager (kind 1): the tab button of the page shown is checked
 * and the other one unchecked, as a tap on the tab does.
 * Kind 2: pages of the mileage-rate setup (MileageRatesConfigActivity): Previous from the second
 * page on, Next up to the last page, Done on the last one; Next is on once a country is chosen.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final MainActivity3 activity;
    public final int kind;

    public PageChangeCallback(MainActivity3 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public MileageRatesConfigActivity setupActivity;

    public PageChangeCallback(MileageRatesConfigActivity setupActivity, int kind) {
        this.activity = null;
        this.setupActivity = setupActivity;
        this.kind = kind;
    }

    @Override
    public void onPageSelected(int position) {
        if (kind == 2) {
            int lastIndex = setupActivity.viewPager.getAdapter().getItemCount() - 1;
            setupActivity.btnPrevious.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
            setupActivity.btnNext.setVisibility(position < lastIndex ? View.VISIBLE : View.GONE);
            setupActivity.btnDone.setVisibility(position == lastIndex ? View.VISIBLE : View.GONE);
            if (position == 0) {
                setupActivity.btnNext.setEnabled(setupActivity.selectedCountry != null);
            }
            return;
        }
        if (kind != 1 || activity.homeButton == null || activity.tracksButton == null) {
            return;
        }
        activity.homeButton.setChecked(position == 0);
        activity.tracksButton.setChecked(position == 1);
    }
}
