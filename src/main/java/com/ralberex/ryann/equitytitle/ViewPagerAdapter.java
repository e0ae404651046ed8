/*
 * Backs a ViewPager with two parallel lists, holding one fragment and one tab title per page at
 * the same index.
 */
package com.ralberex.ryann.equitytitle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of NetAdvTabLayoutActivity, in the order they are added, with their tab titles. The
 * one-argument FragmentPagerAdapter calls setUserVisibleHint on the pages as they change, which
 * the pages rely on to save.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * addFragments keeps both lists the same length, which getPageTitle relies on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> tabTitles = new ArrayList<String>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Add every page before the adapter is given to a ViewPager: nothing here calls
     * notifyDataSetChanged, and ViewPager throws when the count changes without that call.
     */
    public void addFragments(Fragment fragment, String title) {
        fragments.add(fragment);
        tabTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
