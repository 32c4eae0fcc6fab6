/*
 * Manages which chillers may see the user's gallery through two tabbed pages built from
 * GalleryPermissionsRequestFragment, one for allowed chillers and one for rejected ones. This
 * fragment keeps the ViewPager and the TabLayout in step by listening to both, and it asks the
 * presenter to update after each swipe, scroll-state change or tab choice. Both pages share one
 * GalleryPermissionsPresenter. A row click on a page comes back through onClickRow, which asks for
 * confirmation in an alert and then queues a background job that denies access for an allowed
 * chiller or grants it for a rejected one.
 */
package com.e510.chill.view.fragment.privacity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobAcceptAccessGallery;
import com.e510.chill.manager.jobs.backend.JobDenyAccessGallery;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.ViewPagerModel;
import com.e510.chill.presenter.privacity.GalleryPermissionsPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.ViewPagerAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.privacity.view.GalleryPermissionsView;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class GalleryPermissionsFragment extends CABaseFragment implements ViewPager.OnPageChangeListener,TabLayout.OnTabSelectedListener,GalleryPermissionsView {

    private static final String TAG = LogUtil.makeLogTag(GalleryPermissionsFragment.class);

    private ViewPager viewPager;
    private GalleryPermissionsPresenter galleryPermissionsPresenter;
    private TabLayout tab;
    /**
     * After initViewPager runs, this holds the same TabLayout as tab, and the rest of the code
     * reaches it through getTabLayout.
     */
    private TabLayout tabLayout;
    /**
     * The two pages of the pager; each gets its list type from a constant and shares this
     * fragment's presenter.
     */
    private GalleryPermissionsRequestFragment fragmentAllowed,fragmentRejected;
    private ViewPagerAdapter viewpagerAdapter;
    /**
     * Set by onClickRow and read by apiPermissionsManager once the user confirms, so it always
     * reflects the page of the last clicked row.
     */
    private int permisionTypeView;
    /**
     * The chiller of the last clicked row, passed on to the queued job when the user confirms.
     */
    private Chiller chillerSelected;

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

    public int getTitleId () {
        return R.string.gallery_permissions;
    }

    /**
     * Return the fragment on this class
     * @return This fragment
     */
    public static GalleryPermissionsFragment newInstance() {
        return  new GalleryPermissionsFragment();
    }

    /**
     * Required empty public constructor
     */
    public GalleryPermissionsFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_gallery_permissions, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        tab = (TabLayout) v.findViewById(R.id.tabs);

        FontUtils.setStandarTypeValueText(v, getContext());

        // The order matters: the presenter must exist before initViewPager hands it to both pages,
        // and getData runs last, when the pages and the adapter are in place.
        init();
        initViewPager();
        galleryPermissionsPresenter.getData(true);

        return v;
    }

    private void init() {
        galleryPermissionsPresenter = new GalleryPermissionsPresenter(this);
    }

    private void initViewPager(){
        setTabLayout(getTab());

        ArrayList<ViewPagerModel> viewPagerList = new ArrayList<>();
        fragmentRejected = GalleryPermissionsRequestFragment.newInstance(Constants.GALLERY_PERMISSIONS_REJECTED_FRAGMENT);
        fragmentAllowed = GalleryPermissionsRequestFragment.newInstance(Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT);

        // Both pages share this one presenter, so it serves the allowed list and the rejected list
        // alike.
        fragmentRejected.setPresenter(galleryPermissionsPresenter);
        fragmentAllowed.setPresenter(galleryPermissionsPresenter);

        // The allowed page is added first and the allowed tab is also added first, so page index 0
        // and tab 0 match; the two orders must stay the same.
        viewPagerList.add(new ViewPagerModel(fragmentAllowed));
        viewPagerList.add(new ViewPagerModel(fragmentRejected));

        setViewpagerAdapter(new ViewPagerAdapter(getChildFragmentManager(),viewPagerList));

        getViewPager().setAdapter(getViewpagerAdapter());

        getTabLayout().addTab(getTabLayout().newTab().setText(getResources().getString(R.string.alloweds)));
        getTabLayout().addTab(getTabLayout().newTab().setText(getResources().getString(R.string.rejecteds)));
        // Listeners are attached after the tabs are added, so the automatic selection of the first
        // tab during addTab does not call onTabSelected before setup ends.
        getTabLayout().addOnTabSelectedListener(this);
        getViewPager().addOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void cleanMenusOnViewPager(){

        // Turns off the options menu of every page, so the pages stop adding items to the host
        // menu once this screen is left.
        for (int i=0;i<viewpagerAdapter.getCount();i++){
            viewpagerAdapter.getItem(i).setHasOptionsMenu(false);
        }
    }

    @Override
    public boolean onBackPressed(){
        // Page menus are switched off before the base back handling runs.
        cleanMenusOnViewPager();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        try {
            // Clearing removes items from other screens; nothing is inflated afterwards, so the
            // menu stays empty. Errors are logged, not thrown.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (final Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        galleryPermissionsPresenter.onMessageEvent(eventResponse);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selects the matching tab. That selection calls onTabSelected, which points the
        // pager at the position it already shows, so the two stay in step.
        getTabLayout().getTabAt(position).select();
        galleryPermissionsPresenter.swipeViewManager();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Called on each change of scroll state, so the presenter updates during a drag as well as
        // when it settles.
        galleryPermissionsPresenter.swipeViewManager();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab tap moves the pager; the pager then calls onPageSelected, which selects this same
        // tab again.
        getViewPager().setCurrentItem(tab.getPosition());
        galleryPermissionsPresenter.swipeViewManager();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void apiPermissionsManager(){

        // The spinner is shown before the check, so it appears even when the type matches neither
        // page and no job is queued.
        showHud();
        // A click on the allowed page queues a deny job and a click on the rejected page queues an
        // accept job, each for the stored chiller.
        if (permisionTypeView == Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT){
            E510Utils.getJobManager().addJobInBackground(new JobDenyAccessGallery("DENY_ACCESS_GALLERY",chillerSelected));
        }else if (permisionTypeView == Constants.GALLERY_PERMISSIONS_REJECTED_FRAGMENT){
            E510Utils.getJobManager().addJobInBackground(new JobAcceptAccessGallery("ACCEPT_ACCESS_GALLERY",chillerSelected));
        }
    }

    @Override
    public void onClickRow(int permisionTypeView, Chiller chillerSelected) {

        // Both values are stored before the alert opens, because the confirm callback runs later
        // and reads them through apiPermissionsManager.
        this.chillerSelected = chillerSelected;
        this.permisionTypeView = permisionTypeView;
        if (permisionTypeView == Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT) {
            // The %1 placeholder in the resource text is replaced with the chiller's nick, so the
            // question names the person being asked about.
            final String message = fragmentAllowed.getResources().getString(R.string.are_you_sure_decline_access).replace("%1", chillerSelected.nick);
            showAlert(fragmentRejected.getResources().getString(R.string.rejected), message, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    apiPermissionsManager();
                }

            }, new DialogInterface.OnClickListener() {
                // Cancel does nothing; the stored chiller and type stay until the next row click
                // replaces them.
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
        }else{

            // Every type other than allowed lands here, and confirming calls the same
            // apiPermissionsManager, which then picks the job from the stored type.
            final String message = fragmentRejected.getResources().getString(R.string.give_access).replace("%1", chillerSelected.nick);
            showAlert(fragmentRejected.getResources().getString(R.string.allowed), message, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    apiPermissionsManager();
                }

            }, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });

        }
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }
}
