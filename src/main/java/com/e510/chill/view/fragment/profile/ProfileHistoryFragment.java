/*
 * Shows the profile history in a RecyclerView, with an empty-state layout in its place when there
 * is nothing to list. onCreateView binds both views and then creates a ProfileHistoryPresenter
 * with this fragment, which can reach the list through getOptions and switch views with
 * hideShowEmptyData. Event bus responses are passed to the presenter on the main thread, and the
 * toolbar title is set again when the screen comes back into view.
 */
package com.e510.chill.view.fragment.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.presenter.profile.ProfileHistoryPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileHistoryFragment extends CABaseFragment {
    private static final String TAG = LogUtil.makeLogTag(ProfileHistoryFragment.class);
    private RecyclerView recyclerView;
    private RelativeLayout layoutNoData;
    private ProfileHistoryPresenter profileHistoryPresenter;

    /**
     * Returns the history list so the presenter can attach its adapter; it is null before
     * onCreateView.
     */
    public RecyclerView getOptions() {
        return recyclerView;
    }


    @Override
    public int getTitleId() {
        return R.string.title_profile_history;
    }

    public static ProfileHistoryFragment newInstance() {
        return new ProfileHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile_history, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutNoData = (RelativeLayout) rootView.findViewById(R.id.layout_no_data);
        FontUtils.setStandarTypeValueText(rootView, getContext());
        setHasOptionsMenu(true);
        init();
        return rootView;
    }

    /**
     * Only one of the two views is visible at a time. true shows the empty layout and false shows
     * the list; both views must be bound first.
     */
    public void hideShowEmptyData(boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            layoutNoData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.GONE);
        }
    }

    private void init() {
        // Created after the views are bound, so the presenter can reach them right away.
        profileHistoryPresenter = new ProfileHistoryPresenter(this);
    }

    @Override
    public void onBecomeFrontFromBackPressed() {
        mListener.showToolbar();
        mListener.setTitleNavigationBar(getTitleId());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears items added for other screens; any exception is logged and not rethrown.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);

        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }


    @Override
    public boolean needEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        profileHistoryPresenter.onMessageEvent(eventResponse);
    }

}
