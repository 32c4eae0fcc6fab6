/*
 * Turns the selector screen into one for sharing a single chill. The chill given to newInstance
 * travels in the arguments bundle, is read back in onCreate and is exposed through getChill.
 * onCreateView reuses the parent's bound grid and then creates ShareChillsPresenter with this
 * fragment. Event-bus responses and menu callbacks are forwarded from here to that presenter.
 */
package com.e510.chill.view.fragment.chills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.e510.chill.R;
import com.e510.chill.model.Chill;
import com.e510.chill.presenter.chills.ShareChillsPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareChillFragment extends SelectorChillsFragment {
    private final static String TAG = LogUtil.makeLogTag(ShareChillFragment.class);
    private static final String CHILL_KEY = "CHILL_KEY";
    private Chill chill;
    private ShareChillsPresenter shareChillPresenter;

    public Chill getChill() {
        return chill;
    }

    @Override
    public int getTitleId() {
        return R.string.share_chills;
    }

    public static ShareChillFragment newInstance(Chill event) {
        ShareChillFragment fragment = new ShareChillFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHILL_KEY, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate already sets the title through the overridden getTitleId; this
        // method also sets the toolbar color and then reads the chill, which may be null.
        super.onCreate(savedInstanceState);
        if (mListener != null) {
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
            mListener.setTitleNavigationBar(getTitleId());
        }
        if (getArguments() != null) {
            chill = getArguments().getParcelable(CHILL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FontUtils.setStandarTypeValueText(view, getContext());
        // The presenter is created only after super.onCreateView has bound the grid, refresh
        // layout and button it can reach through the getters.
        init();
        return view;
    }

    private void init() {
        shareChillPresenter = new ShareChillsPresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        shareChillPresenter.onMessageEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds menu_selector and lets the presenter set up its search view; any exception while
        // building the menu is logged and not thrown.
        try {
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_selector, menu);
            shareChillPresenter.configureSearchView(menu);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        shareChillPresenter.onOptionsItemSelected(item);
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    @Override
    public boolean needEventBus() {
        // Tells CABaseFragment that this fragment uses the event bus, which the onMessageEvent
        // handler above depends on.
        return true;
    }

}
