/*
 * Serves a fixed list of fragments as pager pages.
 */
package com.belvedex.beeputil.belvedex.hotelModule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per question fragment, in list order.
 */
public class GeoReportFieldsPagerAdapter extends FragmentPagerAdapter {
    /**
     * This is the caller's list itself, so page i is always element i and the list order is the
     * page order.
     */
    private final List<Fragment> fragments;

    public GeoReportFieldsPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
