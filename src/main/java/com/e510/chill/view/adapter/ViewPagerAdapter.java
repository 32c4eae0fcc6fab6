/*
 * Supplies a pager with fragments and tab titles taken from a list of ViewPagerModel, one page per
 * entry. Because it extends FragmentStatePagerAdapter, fragments for pages far from the current
 * one may be destroyed, with their state saved and restored later.
 */
package com.e510.chill.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.e510.chill.model.ViewPagerModel;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ViewPagerModel> viewPagerModelObjectList;

    /**
     * The list is raw-typed, and each entry must be a ViewPagerModel or getItem and getPageTitle
     * fail when casting.
     */
    public ViewPagerAdapter(FragmentManager fm, ArrayList pViewPagerModelObjectList) {
        super(fm);
        viewPagerModelObjectList = pViewPagerModelObjectList;
    }

    @Override
    public Fragment getItem(int position) {
        return viewPagerModelObjectList.get(position).getBaseFragment();
    }

    @Override
    public int getCount() {
        return viewPagerModelObjectList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return viewPagerModelObjectList.get(position).getTitle();
    }

}
