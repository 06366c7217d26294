/*
 * Serves a ViewPager from a caller-owned fragment list that can be swapped later; the id and
 * position overrides let the pager match its pages to fragments after a swap.
 */
package com.brinevan.ion.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over the given fragments, showing the list's own instances. Pages are keyed by fragment,
 * not by position, so after set_fragments with a reordered list (promo pages put in front) and
 * notifyDataSetChanged, or setting the adapter again, each page shows the fragment now at its
 * position.
 */
public class LocationDetailViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> _fragments;

    public LocationDetailViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        _fragments = fragments;
    }

    /**
     * Swapping alone does not redraw; notifyDataSetChanged must follow so the pager asks
     * getItemPosition about each page.
     */
    public void set_fragments(ArrayList<Fragment> fragments) {
        _fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }

    /** The fragment's identity names its page, so a fragment that moved is found again. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(_fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // A page whose fragment has left the list answers POSITION_NONE, so the pager removes it;
        // one still present moves to its new index.
        int position = _fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }
}
