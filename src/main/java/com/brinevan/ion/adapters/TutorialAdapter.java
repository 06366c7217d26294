/*
 * Serves a fixed list of tutorial fragments to a ViewPager, in list order.
 */
package com.brinevan.ion.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over the tutorial's fragments, one page per fragment in the given list.
 */
public class TutorialAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public TutorialAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position is attached yet,
        // so later list edits do not reach pages already made.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
