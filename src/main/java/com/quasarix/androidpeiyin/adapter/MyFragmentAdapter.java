/*
 * Feeds a ViewPager a list of fragments, with a parallel list of tab titles; both lists come from
 * the caller and are held by reference. Title lookup assumes the titles list is at least as long
 * as the fragment list.
 */
package com.quasarix.androidpeiyin.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;

    public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages, so getItem and getPageTitle are then not asked
        // for any position.
        return mFragments == null ? 0 : mFragments.size();
    }

    //重写这个方法，将设置每个Tab的标题
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

}
