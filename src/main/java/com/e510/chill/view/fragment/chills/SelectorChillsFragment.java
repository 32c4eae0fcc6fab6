/*
 * Base screen for picking chills: it inflates a grid, a pull-to-refresh container and a select-all
 * button and exposes them through getters. Loading data and handling behaviour are left to
 * subclasses such as ShareChillFragment, which call super.onCreateView to get the bound view.
 * onCreate asks for an options menu and sets the navigation title from getTitleId.
 */
package com.e510.chill.view.fragment.chills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SelectorChillsFragment extends CABaseFragment {
    private final static String TAG = LogUtil.makeLogTag(SelectorChillsFragment.class);
    private RecyclerView guestChillsGrid;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton selectAllButton;

    public RecyclerView getGuestChillsGrid() {
        return guestChillsGrid;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public FloatingActionButton getSelectAllButton() {
        return selectAllButton;
    }

    /**
     * Returns R.string.empty, so the base screen shows no title; because onCreate calls this
     * overridable method, a subclass's override is used there too.
     */
    public int getTitleId() {
        return R.string.empty;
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
        // The fields stay null until this runs, so subclasses must call super.onCreateView before
        // they use the getters.
        View view = inflater.inflate(R.layout.fragment_guest_chills, container, false);
        guestChillsGrid = view.findViewById(R.id.guest_chills_grid);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        selectAllButton = view.findViewById(R.id.selectAllButton);

        FontUtils.setStandarTypeValueText(view, getContext());

        return view;
    }
}
