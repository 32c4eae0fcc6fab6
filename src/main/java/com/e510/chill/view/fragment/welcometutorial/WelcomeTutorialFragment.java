/*
 * Runs the welcome tutorial: a ViewPager of welcome pages with a circle indicator, shown with the
 * host toolbar hidden. The flag passed to newInstance says whether this is the first-run tutorial.
 * onCreateView finds the views, builds the adapter with this fragment as its click listener, and
 * then binds the adapter and the indicator. When the action button on a page is pressed, the
 * welcome is marked done in storage. The fragment then either closes itself or, on first run, asks
 * the host to clear the initial fragment from its container.
 */
package com.e510.chill.view.fragment.welcometutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.WelcomePagerAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.utils.LogUtil;

import me.relex.circleindicator.CircleIndicator;

public class WelcomeTutorialFragment extends CABaseFragment implements View.OnClickListener {

    private static final String TAG = LogUtil.makeLogTag(WelcomeTutorialFragment.class);
    private static final String INITIAL_WELCOME = "INITIAL_WELCOME";

    private static final int MAX_STEPS = 3;


    private CircleIndicator circlePageIndicator;
    private ViewPager viewPager;
    /**
     * Read from INITIAL_WELCOME in onCreate. It decides what the action button does after the
     * welcome is marked done.
     */
    private boolean initialTutorial;
    private WelcomePagerAdapter welcomePagerAdapter;

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    public WelcomeTutorialFragment() {
    }

    public static WelcomeTutorialFragment newInstance(boolean initial) {
        WelcomeTutorialFragment fragment = new WelcomeTutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(INITIAL_WELCOME, initial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            initialTutorial = getArguments().getBoolean(INITIAL_WELCOME, false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        // Sets the empty title and hides the toolbar. Skipped when no listener is attached.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
            mListener.hideToolbar();
        }

        // The order matters: inflateViews needs the pager from initViews and the adapter from
        // initClasses.
        initViews(view);
        initClasses();
        inflateViews();

        return view;
    }

    private void initViews(View view) {
        FontUtils.setStandarTypeValueText(view, getContext(), "VAGRounded-Light.otf");
        viewPager = view.findViewById(R.id.view_pager);
        circlePageIndicator = view.findViewById(R.id.circlePageIndicator);
    }

    private void initClasses() {
        welcomePagerAdapter = new WelcomePagerAdapter(getActivity());
        // Clicks on the adapter's pages reach onClick below.
        welcomePagerAdapter.setOnClickListener(this);
    }

    private void inflateViews() {
        viewPager.setAdapter(welcomePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called after setAdapter, so the indicator is attached to a pager that already has its
        // adapter.
        circlePageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAction:
                // Stored before either branch runs, so the tutorial is recorded as seen whether
                // the fragment closes or the initial fragment is cleared.
                CAStorage.setWelcomeDone();

                if (!initialTutorial) {
                    closeThis();
                } else {
                    mListener.cleanInitialFragment(R.id.fragment_container);
                }
                break;

        }
    }
}
