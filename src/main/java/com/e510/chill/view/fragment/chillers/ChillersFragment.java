/*
 * Shows a refreshable grid of entries from a list kept on the application singleton, with a
 * loading spinner and an empty-state layout. Loading, menu setup and item handling are handed to a
 * ChillersPresenter built around this fragment. The presenter is created in onCreateView, asked
 * for data on each onResume, and given every bus event on the main thread. Subclasses reuse the
 * whole flow by overriding the title, item list, type code, isClub and showFilter hooks.
 * isLoading, set by showHud and hideHud, makes menu taps do nothing while a load is on screen.
 */
package com.e510.chill.view.fragment.chillers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.presenter.chillers.ChillersPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillersFragment extends CABaseFragment {

    private final static String TAG = LogUtil.makeLogTag(ChillersFragment.class);

    private RecyclerView recyclerGridViewChillers;
    private RelativeLayout layoutNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout spinView;
    private ChillersPresenter chillersPresenter;
    /**
     * True from showHud until hideHud; onOptionsItemSelected skips the presenter while it is set.
     */
    private boolean isLoading;

    public RecyclerView getRecyclerGridViewChillers() {
        return recyclerGridViewChillers;
    }

    public RelativeLayout getLayoutNoData() {
        return layoutNoData;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getTitleId() {
        return R.string.chillers;
    }

    public static ChillersFragment newInstance() {
        ChillersFragment fragment = new ChillersFragment();
        return fragment;
    }

    /**
     * Returns the shared list on the application singleton, not a fragment-owned list, so each
     * fragment showing this list reads the same object; subclasses point this at other shared
     * lists.
     */
    public VXArrayList getItems() {
        return ChillApplication.INSTANCE.chillers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because mListener can be null at this point, in which case the title is left
        // unset.
        if (mListener != null) mListener.setTitleNavigationBar(getTitleId());
        // Required for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chillers, container, false);
        recyclerGridViewChillers = (RecyclerView) view.findViewById(R.id.chillers_grid);
        layoutNoData = (RelativeLayout) view.findViewById(R.id.layout_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        spinView = (RelativeLayout) view.findViewById(R.id.spin_view);

        FontUtils.setStandarTypeValueText(view, getContext());
        // The presenter is created only after the views are bound, and onResume runs after
        // onCreateView, so the null check there passes once the view exists.
        init();
        return view;
    }

    private void init() {
        chillersPresenter = new ChillersPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is requested again each time this screen comes back to
        // the front.
        if (chillersPresenter != null) {
            chillersPresenter.getData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears items left by another fragment before inflating this menu; any exception,
            // including one from the presenter, is logged and the menu may stay partly built.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_chillers, menu);
            chillersPresenter.configureMenu(menu);

        } catch (final Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isLoading && chillersPresenter != null) {
            chillersPresenter.onOptionsItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Hook for subclasses; this base list reports false, and PartnersFragment overrides it to
     * true.
     */
    public boolean isClub() {
        return false;
    }

    public boolean showFilter() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        // Passes every response, unfiltered, to the presenter.
        chillersPresenter.onMessageEvent(eventResponse);
    }

    @Override
    public void onBecomeFrontFromBackPressed() {

        if (mListener != null) {
            // On return via back, the toolbar gets the primary color and default height again; the
            // cast requires the host activity to be MainActivity.
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
            ((MainActivity) getActivity()).getMainActivityPresenter().resizeToolbarToDefaultHeight();
        }
    }

    @Override
    public void showHud() {
        isLoading = true;
        spinView.setVisibility(View.VISIBLE);
        // Showing the spinner also enables the toolbar; hideHud leaves the toolbar as it is.
        mListener.enableToolbar();

    }

    @Override
    public void hideHud() {
        isLoading = false;
        spinView.setVisibility(View.GONE);
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * Type code 0 for the base list; subclasses return values from Constants instead.
     */
    public int getTipo() {
        return 0;
    }
}
