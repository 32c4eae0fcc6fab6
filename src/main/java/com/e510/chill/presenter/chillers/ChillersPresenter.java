/*
 * Drives a three-column grid of chillers shown in ChillersFragment. The fragment holds the fetched
 * list, and the presenter copies it into its own items list, which backs ChillersGridAdapter. It
 * switches between the grid and a no-data layout depending on whether that list is empty. A fetch
 * queues a JobGetChillers with sender code GET_CHILLERS, and the response comes back through
 * onMessageEvent, which stops the progress indicators and calls updateData on success. The search
 * menu filters the adapter as text is typed, and tapping a cell passes profile, subscription and
 * verification checks before it opens a club or detail screen.
 */
package com.e510.chill.presenter.chillers;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChillers;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.adapter.ChillersGridAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillerFilterFragment;
import com.e510.chill.view.fragment.chillers.ChillersFragment;
import com.e510.chill.view.fragment.club.ClubFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

public class ChillersPresenter implements OnClickItem{

    private static final String TAG = LogUtil.makeLogTag(ChillersPresenter.class);
    /**
     * Column count for the GridLayoutManager set in init.
     */
    private static int COLUMNS_NUMBER = 3;
    private ChillersFragment chillersFragment;
    /**
     * The presenter's own copy of the fragment's list; updateRows clears and refills this same
     * object and passes it to the adapter.
     */
    private ArrayList<Chiller> items;
    private ChillersGridAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout layoutNoData;
    private SearchView searchView;

    /**
     * Null until configureMenu has run.
     */
    public SearchView getSearchView() {
        return searchView;
    }

    public ChillersPresenter(ChillersFragment chillersFragment) {
        this.chillersFragment = chillersFragment;

        init();
    }

    private void init() {
        recyclerView = chillersFragment.getRecyclerGridViewChillers();
        layoutNoData = chillersFragment.getLayoutNoData();
        swipeRefreshLayout = chillersFragment.getSwipeRefreshLayout();
        // Must exist before updateRows, which clears and fills it.
        items = new ArrayList<>();

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh fetch shows no HUD; the swipe spinner is stopped when the
                // GET_CHILLERS response arrives.
                throwGetDataAPI(false);
            }
        });

        // The adapter is still null here, so updateRows only fills items, and the adapter below is
        // then built on the filled list.
        updateRows();
        hideShowEmptyData();

        recyclerView.setLayoutManager(new GridLayoutManager(chillersFragment.getContext(), COLUMNS_NUMBER));
        adapter = new ChillersGridAdapter(chillersFragment, items);
        adapter.setOnClickItemListener(this);
        recyclerView.setAdapter(adapter);
    }

    public VXArrayList getItems() {
        return chillersFragment.getItems();
    }

    public void getData() {
        // A null list on the fragment means nothing has been fetched yet, so the API is called
        // with the HUD; otherwise the list already held is redrawn with no network call.
        if (chillersFragment.getItems() == null) {
            throwGetDataAPI(true);
        } else {
            updateData();
        }
    }

    private void throwGetDataAPI(boolean showProgress) {
        if (showProgress) {
            chillersFragment.showHud();
        }

        // The sender code must match the string tested in onMessageEvent, or the response is not
        // handled.
        JobGetChillers jobGetChillers = new JobGetChillers("GET_CHILLERS", chillersFragment.getTipo(), true);
        E510Utils.getJobManager().addJobInBackground(jobGetChillers);
    }

    private void updateRows() {
        items.clear();
        VXArrayList data = getItems();
        if (data != null) {
            items.addAll(data);
        }
        if (adapter != null) {
            adapter.setChillers(items);
        }
    }

    public void configureMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        final MenuItem menuFilter = menu.findItem(R.id.filter);

        // The cast requires the action_search item's action view to be an androidx SearchView.
        searchView = (SearchView) item.getActionView();

        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default behaviour; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // While the fragment reports loading, typed text is not passed to the adapter's
                // filter.
                if (!chillersFragment.isLoading()) {
                    adapter.applyQueryFilter(newText.trim());
                }
                return false;
            }
        });

        // The filter item is hidden while the search field is open and shown again when it closes,
        // but only on screens where the fragment shows the filter.
        if (chillersFragment.showFilter()) {
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuFilter.setVisible(false);
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    menuFilter.setVisible(true);
                    return false;
                }
            });
        }
    }

    public void onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.filter) {
            if (chillersFragment.mListener != null) {
                chillersFragment.mListener.addFragmentAnimated(ChillerFilterFragment.newInstance(chillersFragment.getTipo()));
            }
        }
    }

    @Override
    public void onClick(View view, Object obj) {
        // The checks run in order, and the first one that fails shows its dialog: no profile, then
        // a non-premium stored profile, then an unverified profile. A null stored profile skips
        // the premium check.
        if (view.getId() == R.id.square) {
            Chiller chiller = CAStorage.getProfile();

            if (!chillersFragment.hasUserProfile()) {
                chillersFragment.showCreateProfileDialog();
            } else if (chiller != null && !chiller.isPremium()) {
                chillersFragment.showAlertSubscribe();
            } else if (!chillersFragment.isUserWithVerifiedProfile()) {
                chillersFragment.showAlertProfileNotVerified();
            } else if (chillersFragment.mListener != null) {
                Chiller chil = (Chiller) obj;
                // Club and partner types open ClubFragment; every other type opens the chiller
                // detail screen.
                if (
                        chil.tipo.intValue() == Constants.SEX_CLUB ||
                                chil.tipo.intValue() == Constants.SEX_PARTNER) {
                    chillersFragment.mListener.addFragmentAnimated(ClubFragment.newInstance(chil, false));
                } else {
                    chillersFragment.mListener.addFragmentAnimated(ChillerDetailFragment.newInstanceFromChillers(chil, false));
                }

                // The text filter is cleared after navigating, so the grid is unfiltered again.
                if (adapter != null) {
                    adapter.cleanQueryFilter();
                }
            }
        }
    }

    private void hideShowEmptyData() {
        // An empty or null list shows the no-data layout in place of the grid.
        boolean showEmpty = items == null || items.size() == 0;
        try {
            if (showEmpty) {
                recyclerView.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                layoutNoData.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogUtil.logE(TAG, "hideShowEmptyData: " + ex.getMessage());
        }
    }

    public void updateData() {
        updateRows();
        // updateRows changes the list in place, so the adapter is told to redraw all rows before
        // the empty-state check.
        adapter.notifyDataSetChanged();
        hideShowEmptyData();
    }

    /**
     * Any exception during handling is logged and swallowed here, so it does not reach the caller.
     */
    public void onMessageEvent(VXEventResponse event) {
        try {
            if (event.senderCode != null) {
                if (event.senderCode.equals("GET_CHILLERS")) {
                    chillersFragment.hideHud();
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Code 0 means success; any other code is handed to the fragment's
                    // processResponse.
                    if (event.code == 0) {
                        updateData();
                    } else {
                        chillersFragment.processResponse(event);
                    }
                } else if (event.senderCode.equals("UPDATE_CHILLERS")) {
                    chillersFragment.hideHud();
                    // UPDATE_CHILLERS reuses getData: if the fragment already holds a list, it is
                    // only redrawn; otherwise a new fetch starts with the HUD.
                    getData();
                }
            }
        } catch (Exception ex) {
            LogUtil.logE(TAG, "onMessageEvent: " + ex.getMessage(), ex);
        }
    }
}
