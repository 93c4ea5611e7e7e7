/*
 * Supplies a fixed count of tour pages to a FragmentPagerAdapter. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed. getItem builds a new
 * fragment whenever the manager has none for a position.
 */
package com.synovia.mycartracks.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The four pages of TourActivity2: page i shows TourPageFragment with section_number i + 1.
 */
public class TourPagerAdapter extends FragmentPagerAdapter {

    public static final int PAGE_COUNT = 4;

    public TourPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        TourActivity2.TourPageFragment fragment = new TourActivity2.TourPageFragment();
        Bundle args = new Bundle();
        // Section numbers start at 1: position 0 gives 1, and position 3 gives 4.
        args.putInt("section_number", position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
