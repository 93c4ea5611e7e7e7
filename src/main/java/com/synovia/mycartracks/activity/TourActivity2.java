/*
 * Runs a four-page intro tour in a ViewPager, with one indicator dot per page and a skip button.
 * onCreate builds the views and the color table; selectIndicator then marks the current page's
 * dot, and TourPageChangeListener and ClickDispatcher receive this activity so they can reach its
 * public fields. Each page is a TourPageFragment that chooses its title, description and image
 * from its "section_number" argument.
 */
package com.synovia.mycartracks.activity;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.component.AspectRatioImageView;
import com.synovia.mycartracks.support.FirebaseManager;

import androidx.core.view.ViewCompat;


import app.ui.listeners.ClickDispatcher;
import app.ui.listeners.PaddingInsetsListener;
import app.ui.listeners.TourPageChangeListener;

public class TourActivity2 extends FragmentActivity {
    public static final int ZERO_INDEX = 0;
    public ViewPager viewPager;
    public ImageView indicator0;
    public ImageView indicator1;
    public ImageView indicator2;
    public ImageView indicator3;
    public ImageView[] indicators;
    /**
     * Index of the page shown when the activity is created. It is passed both to setCurrentItem
     * and to selectIndicator, so the pager and the dots start in step.
     */
    public int currentPage = ZERO_INDEX;
    public TourPagerAdapter pagerAdapter;
    public Button skipButton;
    /**
     * Holds one color per page, in page order. The dots, the skip button and the page-change
     * listener all read colors from this array by page index.
     */
    public int[] indicatorColors;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the layout inflated below.
        setTheme(R.style.MainTheme_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tour2);
        setTitle(R.string.tour);

        // The bottom bar's padding from the layout is read before any insets are applied. The
        // listener gets these starting values, and requestApplyInsets then asks for an inset pass
        // on that view.
        final int paddingLeft = R.id.intro_bottom_bar;
        View view = this.findViewById(paddingLeft);
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        PaddingInsetsListener paddingListener =
                new PaddingInsetsListener(left, top, right, bottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, paddingListener);
        ViewCompat.requestApplyInsets(view);

        indicatorColors = new int[] {
                Color.parseColor("#099e58"),
                Color.parseColor("#fed21f"),
                Color.parseColor("#007ec3"),
                Color.parseColor("#099e58")};

        // Pager Adapter and Fragments
        pagerAdapter = new TourPagerAdapter(getSupportFragmentManager());

        // view pager and indicators
        skipButton = findViewById(R.id.intro_btn_skip);
        // The skip button starts with the first page's color, which matches the page that is
        // selected at start.
        skipButton.setTextColor(indicatorColors[ZERO_INDEX]);

        indicator0 = findViewById(R.id.intro_indicator_0);
        indicator1 = findViewById(R.id.intro_indicator_1);
        indicator2 = findViewById(R.id.intro_indicator_2);
        indicator3 = findViewById(R.id.intro_indicator_3);

        CoordinatorLayout coordinator = findViewById(R.id.main_content);

        // The array order must match the page order, because selectIndicator uses the array index
        // both as the page number and as the index into indicatorColors.
        indicators = new ImageView[]{
                indicator0, indicator1, indicator2, indicator3
        };

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);

        selectIndicator(currentPage);
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // The listener gets the activity and all four page colors, so page changes can update the
        // indicators and colors kept here.
        viewPager.addOnPageChangeListener(new TourPageChangeListener(this,
                indicatorColors[0], indicatorColors[1], indicatorColors[2], indicatorColors[3]));
        skipButton.setOnClickListener(new ClickDispatcher(this, 4));
    }

    /**
     * Gives only the dot at position selected its page color, and every other dot a fixed
     * translucent color. Because the loop covers indicators.length entries, indicatorColors needs
     * at least that many entries. A value outside 0–3 matches no dot, so every dot is shown as
     * unselected.
     */
    public final void selectIndicator(int selected) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(i == selected ? R.drawable.tour_indicator_selected
                    : R.drawable.tour_indicator_unselected);
            indicators[i].setBackgroundColor(i == selected ? indicatorColors[i] : Color.parseColor("#22000000"));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tour_menu2, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returns true for the settings item without doing anything, so the event goes no
            // further; any other item falls through to the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Logs on every resume, not just the first, so returning to the tour records another
        // screen view and another tour_begin event.
        FirebaseManager.getInstance(this).logScreenView("activity_tour","TourActivity2");
        FirebaseManager.getInstance(this).logEvent("tour_begin");
    }

    public static class TourPageFragment extends Fragment {
        /**
         * Maps a section number to an image, with section N using entry N-1.
         */
        public final int[] pageImages = {R.drawable.img_tour1,
                R.drawable.img_tour2, R.drawable.img_tour3, R.drawable.img_tour4};

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            String title;
            String description;
            View rootView = inflater.inflate(
                    R.layout.li_tour_fragment_pager, container, false);

            TextView textTitle = rootView.findViewById(R.id.section_label);
            TextView textDesc = rootView.findViewById(R.id.section_description);

            switch (getArguments().getInt("section_number")) {
                case 1:
                    title = getString(R.string.tour_title2_1);
                    description = getString(R.string.tour_description2_1);
                    break;
                case 2:
                    title = getString(R.string.tour_title2_2);
                    description = getString(R.string.tour_description2_2);
                    break;
                case 3:
                    title = getString(R.string.tour_title2_3);
                    description = getString(R.string.tour_description2_3);
                    break;
                case 4:
                    title = getString(R.string.tour_title2_4);
                    description = getString(R.string.tour_description2_4);
                    break;
                default:
                    title = description = null;
            }

            textTitle.setText(Html.fromHtml(title));
            textDesc.setText(Html.fromHtml(description));

            final int imageId = R.id.section_img;
            AspectRatioImageView aspectRatioImageView = rootView.findViewById(imageId);
            // Converts the 1-based section number to a 0-based array index, so section 1 shows
            // img_tour1.
            int section = getArguments().getInt("section_number") - 1;

            aspectRatioImageView.setImageResource(pageImages[section]);

            return rootView;
        }
    }
}
