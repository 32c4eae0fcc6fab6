/*
 * Drives a chiller selection grid that either invites chillers or, when isBlock is true, blocks
 * them, shown through a three-column ChillersSelectorGridAdapter. On construction it snapshots the
 * fragment's current invited list. It then fills the adapter in one of two ways: from the
 * application-wide chillers cache when inviting and that cache is loaded, or by queuing a
 * GET_CHILLERS background job whose answer comes back through onMessageEvent. Before each fill,
 * the cached chillers' estado values are rewritten from the snapshot. Confirming posts the
 * adapter's selection on the EventBus as UPDATE_CHILLERS_BLOCKED or UPDATE_CHILLERS_INVITED, while
 * backing out unconfirmed posts the untouched snapshot under the same name.
 */
package com.e510.chill.presenter.chills;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.utils.Constants;
import com.e510.chill.manager.jobs.backend.JobGetChillers;
import com.e510.chill.model.Chiller;
import com.e510.chill.view.adapter.ChillersSelectorGridAdapter;
import com.e510.chill.view.fragment.chillers.ChillerFilterFragment;
import com.e510.chill.view.fragment.chills.InviteChillsFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteChillsPresenter {

    private static final String TAG = LogUtil.makeLogTag(InviteChillsPresenter.class);
    private InviteChillsFragment inviteChillsFragment;
    /**
     * Set when OK confirms a selection, so that onBackPressed no longer posts the snapshot
     * afterwards.
     */
    private boolean isClickOnOK = false;
    private  boolean isBlock;
    private ChillersSelectorGridAdapter adapter;
    /**
     * Snapshot of the invited chillers taken at construction, used to restore estado on cached
     * chillers and reposted unchanged on an unconfirmed back press.
     */
    private VXArrayList initialSelectList;
    /**
     * Kept as a field so onMessageEvent can stop the pull-to-refresh spinner when the job answers.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public InviteChillsPresenter(InviteChillsFragment inviteChillsFragment, boolean isBlock){
        this.inviteChillsFragment = inviteChillsFragment;
        this.isBlock = isBlock;

        init();
    }

    private void initRecyclerView() {

        inviteChillsFragment.getGuestChillsGrid()
                .setLayoutManager(new GridLayoutManager(inviteChillsFragment.getContext(), 3 ));
        adapter = new ChillersSelectorGridAdapter(inviteChillsFragment, new VXArrayList());
        inviteChillsFragment.getGuestChillsGrid()
                .setAdapter(adapter);

    }

    /**
     * Builds a new list of the same Chiller objects, each added with its nick as key, so the
     * snapshot is a list separate from the fragment's.
     */
    private void copyInitialList(VXArrayList listOfChillersWithInvitationStatus) {
        initialSelectList = new VXArrayList();

        for (Chiller chiller: (Iterable<Chiller>) listOfChillersWithInvitationStatus ) {
            initialSelectList.addItem(chiller.nick, chiller);
        }
    }

    /**
     * Invite mode with a non-null cache fills the grid at once; block mode always, and invite mode
     * with a null cache, queue the network job with the HUD shown.
     */
    private void getData() {

        if(!isBlock && ChillApplication.INSTANCE.chillers != null) {
            changeInvitationStatusChillersCache();
            adapter.setChillersListWithSelectedChillers(ChillApplication.INSTANCE.chillers, inviteChillsFragment.getInviteChillers());
        } else {
            throwGetDataAPI(true);
        }
    }

    /**
     * show is false for pull-to-refresh, where the swipe spinner already signals loading; the
     * answer arrives later in onMessageEvent.
     */
    private void throwGetDataAPI(boolean show) {
        if (show){

            inviteChillsFragment.showHud();

        }
        E510Utils.getJobManager().addJobInBackground(new JobGetChillers("GET_CHILLERS", 0, false));
    }


    private void configureRefreshLayout() {

        swipeRefreshLayout = inviteChillsFragment.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        throwGetDataAPI(false);
                    }
                }
        );

    }

    /**
     * Order matters: the adapter must exist before getData fills it, and the snapshot must exist
     * before changeInvitationStatusChillersCache reads it.
     */
    private void init() {

        initRecyclerView();
        copyInitialList(inviteChillsFragment.getInviteChillers());
        getData();
        configureRefreshLayout();

        // Only the swinger variant shows select-all; when the selected count equals the total it
        // clears the selection, otherwise it selects a copy of a clone of every chiller.
        if(ChillApplication.isSwingerApp()) {
            inviteChillsFragment.getSelectAllButton().setVisibility(View.VISIBLE);
            inviteChillsFragment.getSelectAllButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle between selecting every chiller and clearing the selection
                    if (adapter.getSelectedChillers().size() == adapter.getChillers().size())
                        adapter.setSelectChillers(new VXArrayList());
                    else
                        adapter.setSelectChillers(adapter.copyArray((VXArrayList) adapter.getChillers().clone()));
                    adapter.setFilteredChillers(adapter.copyArray(adapter.getFilteredChillers()));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.ok )
        {
            // An invitation may not go out to more than MAX_CHILLERS_CAN_INVITE chillers.
            if (!isBlock && adapter.getTotalInvitations() > Constants.MAX_CHILLERS_CAN_INVITE) {
                inviteChillsFragment.showAlert(inviteChillsFragment.getString(R.string.max_chillers_invite, Constants.MAX_CHILLERS_CAN_INVITE));
                return;
            }
            // Marked so that a later onBackPressed posts nothing, leaving the selection just
            // posted as the last update.
            isClickOnOK = true;
            if(isBlock)
                EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILLERS_BLOCKED", adapter.getSelectedChillers() ));
            else
                EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILLERS_INVITED", adapter.getSelectedChillers() ));
            inviteChillsFragment.closeThis();

        }
        else if(id == R.id.filter_share) {
            // The filter screen opens only when the fragment has a listener attached; otherwise
            // the tap does nothing.
            if(inviteChillsFragment.mListener != null)
                inviteChillsFragment.mListener.addFragmentAnimated(ChillerFilterFragment.newInstance(0));

        }
    }

    /**
     * The menu must hold action_search with a SearchView action view. Each keystroke filters the
     * adapter with the trimmed text, and returning false leaves the SearchView's default handling
     * in place.
     */
    public void configureSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // configure the SearchView
        SearchView searchView = (SearchView)searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.applyFilter(newText.trim());
                return false;
            }
        });
    }

    /**
     * Mutates the shared cache objects. For every cached chiller it copies estado from the
     * snapshot entry with the same nick, or sets null when none matches. Example: cache [ana, bo]
     * and snapshot [bo with estado X] give ana null and bo X. If several snapshot entries share a
     * nick, the last one wins.
     */
    private void changeInvitationStatusChillersCache() {

        for(Object chillerObject : ChillApplication.INSTANCE.chillers) {

            Chiller chillerFromChillers = (Chiller) chillerObject;
            boolean isFound = false;

            for(Object initialObject : initialSelectList) {

                Chiller chillerFromInitialList = (Chiller) initialObject;
                if(chillerFromChillers.nick.equals(chillerFromInitialList.nick)) {
                    chillerFromChillers.estado = chillerFromInitialList.estado;
                    isFound = true;
                }

            }

            if(!isFound)
                chillerFromChillers.estado = null;

        }

    }

    /**
     * On code 0 it reads the refreshed list from ChillApplication.INSTANCE.chillers rather than
     * from the response, re-marks it from the snapshot and redraws. Any other code goes to the
     * fragment's error handling.
     */
    private void actionGetChillers(VXEventResponse response) {
        inviteChillsFragment.hideHud();

        if (response.code == 0) {
            changeInvitationStatusChillersCache();
            adapter.setChillersListWithSelectedChillers(ChillApplication.INSTANCE.chillers, inviteChillsFragment.getInviteChillers());
            adapter.notifyDataSetChanged();

        } else {
            inviteChillsFragment.processResponse(response);
        }
    }


    /**
     * Runs on the main thread and acts only on GET_CHILLERS answers; other events are ignored. Any
     * exception is logged and not rethrown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse response) {
        try {
            if (response.senderCode != null && response.senderCode.equals("GET_CHILLERS")) {

                inviteChillsFragment.hideHud();

                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                actionGetChillers(response);
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    /**
     * Without a confirmed OK, it posts the original snapshot under the event name for the current
     * mode.
     */
    public void onBackPressed() {
        if(!isClickOnOK)
            EventBus.getDefault().post(new VXEventResponse(isBlock ? "UPDATE_CHILLERS_BLOCKED" : "UPDATE_CHILLERS_INVITED", initialSelectList ));
    }



}
