package com.e510.chill.model;

import com.e510.libutils.fragment.BaseFragment;

/**
 * One page of ViewPagerAdapter: the page's fragment, whose navigation title is the page title.
 */
public class ViewPagerModel {

    private BaseFragment baseFragment;

    public ViewPagerModel(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    public String getTitle() {
        return baseFragment.getTitleNavigation();
    }
}
