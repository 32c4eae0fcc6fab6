/*
 * Hosts a two-page pager, a follows page and a followers page, each a FollowsFollowersListFragment
 * sharing the one FollowsFollowersPresenter created here before the pages are built. The tab strip
 * and the pager are kept in step in both directions: picking a tab moves the pager, and settling
 * on a page selects its tab. Each such change, and every scroll state change, calls the
 * presenter's swipeViewManager. Event-bus responses go straight to the presenter. Row clicks
 * reported back through onClickView either queue a background unlike job or push the chiller
 * detail screen.
 */
package com.e510.chill.view.fragment.followsfollowers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobUnlikeUser;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.ViewPagerModel;
import com.e510.chill.presenter.followsfollowers.FollowsFollowersPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.ViewPagerAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to show the follows and followers list
 */
public class FollowsFollowersFragment extends CABaseFragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener
{
    private final static String TAG = LogUtil.makeLogTag(FollowsFollowersFragment.class);

    private ViewPager viewPager;
    private ViewPagerAdapter viewpagerAdapter;
    /**
     * Both end up as the same view: onCreateView fills tab from the layout, and initViewPager
     * copies it into tabLayout through setTabLayout.
     */
    private TabLayout tabLayout, tab;

    private FollowsFollowersListFragment fragmentFollows;
    private FollowsFollowersListFragment fragmentFollowers;

    /**
     * Set by onClickView from the clicked row's data, then read by unLikeUser and the detail
     * screen.
     */
    private Chiller chillerSelected;
    /**
     * Holds the id of the view that was clicked, as passed to onClickView.
     */
    private int typeView;
    private FollowsFollowersPresenter followsFollowersPresenter;

    public Chiller getChillerSelected() {
        return chillerSelected;
    }

    public TabLayout getTab() {
        return tab;
    }
    public ViewPager getViewPager() {
        return viewPager;
    }

    public ViewPagerAdapter getViewpagerAdapter() {
        return viewpagerAdapter;
    }

    public void setViewpagerAdapter(ViewPagerAdapter viewpagerAdapter) {
        this.viewpagerAdapter = viewpagerAdapter;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public int getTitleId()
    {
        return R.string.follows_followers;
    }

    public static FollowsFollowersFragment newInstance()
    {
        FollowsFollowersFragment fragment         = new FollowsFollowersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(mListener != null)
        {
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_follows_followers, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tab = (TabLayout) rootView.findViewById(R.id.tabs);
        FontUtils.setStandarTypeValueText(rootView, getContext());
        // The presenter must exist before initViewPager, which hands it to both pages; in the
        // other order both pages would get a null presenter. The first getData call comes last,
        // once the views and pages exist.
        init();
        initViewPager();
        followsFollowersPresenter.getData(true);

        return rootView;
    }

    private void init() {
        followsFollowersPresenter = new FollowsFollowersPresenter(this);
    }

    private void initViewPager()
    {
        setTabLayout(getTab());
        ArrayList<ViewPagerModel> fragment = new ArrayList<>();

        // 0 = follows, 1 = followers
        fragmentFollows = FollowsFollowersListFragment.newInstance(0);
        fragmentFollowers = FollowsFollowersListFragment.newInstance(1);
        fragmentFollows.setPresenter(followsFollowersPresenter);
        fragmentFollowers.setPresenter(followsFollowersPresenter);
        // Adding order fixes the page index: follows is page 0 and followers is page 1.
        fragment.add(new ViewPagerModel(fragmentFollows));
        fragment.add(new ViewPagerModel(fragmentFollowers));
        setViewpagerAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragment));
        getViewPager().setAdapter(getViewpagerAdapter());

        // Tabs are added in the same order as the pages, so tab position equals page index;
        // onTabSelected and onPageSelected both rely on this.
        getTabLayout().addTab(getTabLayout().newTab().setText(getResources().getString(R.string.follows_title)));
        getTabLayout().addTab(getTabLayout().newTab().setText(getResources().getString(R.string.followers_title)));

        // Registered only after the tabs exist, so TabLayout's automatic selection of the first
        // added tab does not reach onTabSelected.
        getTabLayout().addOnTabSelectedListener(this);
        getViewPager().addOnPageChangeListener(this);
    }

    /**
     * Disables the options menu of every page
     */
    public void cleanMenusOnViewPager()
    {
        // Goes through every page the adapter holds, which is two here.
        for(int i = 0 ; i < viewpagerAdapter.getCount() ; i++)
        {
            viewpagerAdapter.getItem(i).setHasOptionsMenu(false);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Page menus are switched off before the base class handles back, so the pages stop adding
        // menu items once this screen is left.
        cleanMenusOnViewPager();
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        try
        {
            // Drops any items already in the menu before the base class adds its own. A failure
            // here is logged and the menu is left as it is.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /**
     * Delivered on the main thread, so the presenter may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse message)
    {
        followsFollowersPresenter.onMessageEvent(message);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Selecting the tab fires onTabSelected, which sets the same page again and calls
        // swipeViewManager once more, so one swipe can reach the presenter several times.
        getTabLayout().getTabAt(i).select();
        followsFollowersPresenter.swipeViewManager();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        followsFollowersPresenter.swipeViewManager();
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        getViewPager().setCurrentItem(tab.getPosition());
        followsFollowersPresenter.swipeViewManager();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void unLikeUser()
    {
        // The job is keyed by nick, so a chiller without one is skipped. chillerSelected must
        // already have been set by onClickView.
        if(chillerSelected.nick != null) {
            JobUnlikeUser jobUnlikeUser = new JobUnlikeUser("UNLIKE_CHILLER_FROM_FOLLOWS", chillerSelected.nick);
            E510Utils.getJobManager().addJobInBackground(jobUnlikeUser);
        }
    }

    @Override
    public void onClickView(int idView, Object data)
    {
        // data must be a Chiller. For example, a tap on action_permissions_text queues the unlike
        // job, while a tap on either the name or the image pushes the same detail screen with the
        // flag false.
        chillerSelected = (Chiller) data;
        this.typeView = idView;
        if (typeView == R.id.action_permissions_text)
        {
            unLikeUser();
        }
        else if (this.typeView == R.id.user_permission_name)
        {
            mListener.addFragment(ChillerDetailFragment.newInstanceFromChillers(chillerSelected, false), FragmentAnimation.PUSH, R.id.fragment_container);
        }
        else if (this.typeView == R.id.user_permission_img)
        {
            mListener.addFragment(ChillerDetailFragment.newInstanceFromChillers(chillerSelected, false), FragmentAnimation.PUSH, R.id.fragment_container);
        }
    }

}
