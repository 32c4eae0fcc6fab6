/*
 * Drives the grid for sharing a chill with followers. Construction sets up a three-column adapter
 * and queues a GET_FOLLOWERS job for the stored profile's nick and the fragment's chill; the job's
 * list later fills the grid through onMessageEvent. OK queues a SHARE_CHILL job with the selected
 * chillers. A successful answer shows an alert whose button closes the fragment and posts
 * REFRESH_CHILL_LIST. onMessageEvent carries no @Subscribe annotation, so responses reach it only
 * when a caller passes them in.
 */
package com.e510.chill.presenter.chills;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetFollowers;
import com.e510.chill.manager.jobs.backend.JobShareChill;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.view.adapter.ChillersSelectorGridAdapter;
import com.e510.chill.view.fragment.chillers.ChillerFilterFragment;
import com.e510.chill.view.fragment.chills.ShareChillFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import org.greenrobot.eventbus.EventBus;

public class ShareChillsPresenter {


    private ShareChillFragment shareChillFragment;
    private static final String TAG = LogUtil.makeLogTag(ShareChillFragment.class);
    private ChillersSelectorGridAdapter adapter;

    public ShareChillsPresenter(ShareChillFragment shareChillFragment) {
        this.shareChillFragment = shareChillFragment;
        init();
    }

    private void init() {
        initRecyclerView();
        throwGetFollowing();

    }

    /**
     * The HUD shown here is hidden when the GET_FOLLOWERS answer reaches onMessageEvent.
     */
    private void throwGetFollowing() {

        shareChillFragment.showHud();
        E510Utils.getJobManager().addJobInBackground( new JobGetFollowers("GET_FOLLOWERS", CAStorage.getProfile().nick, shareChillFragment.getChill()) );


    }



    /**
     * Calling this again replaces the adapter with an empty one, dropping any loaded chillers and
     * selection.
     */
    public void initRecyclerView(){

        shareChillFragment.getGuestChillsGrid()
                .setLayoutManager( new GridLayoutManager( shareChillFragment.getContext(), 3 ));
        adapter = new ChillersSelectorGridAdapter( shareChillFragment,  new VXArrayList());
        shareChillFragment.getGuestChillsGrid()
                .setAdapter(adapter);

    }



    /**
     * On code 0 the fragment closes only when the user dismisses the alert, while
     * REFRESH_CHILL_LIST is posted at once. Other codes go to the fragment's error handling.
     */
    private void shareChillActionResponse(VXEventResponse  response){
        shareChillFragment.hideHud();
        if(response.code == 0)
        {
            shareChillFragment.showAlert(shareChillFragment.getString(R.string.information),
                    shareChillFragment.getString(R.string.share_successful), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareChillFragment.closeThis();
                        }
                    });
            EventBus.getDefault().post(new VXEventResponse(0, "", "REFRESH_CHILL_LIST"));

        }
        else
        {
            shareChillFragment.processResponse(response);
        }
    }


    /**
     * A null response is ignored. The sender code is compared constant-first, so a null senderCode
     * falls to the else branch and is logged. Exceptions in either branch are logged and not
     * rethrown.
     */
    public void onMessageEvent(VXEventResponse response) {
        if(response != null) {
            try {

                if ("GET_FOLLOWERS".equals(response.senderCode)) {
                    shareChillFragment.hideHud();
                    // Assumes the job put a VXArrayList in object; any other type throws here and
                    // is caught below.
                    VXArrayList listChiller = (VXArrayList) response.object;
                    adapter.setChillersList(listChiller);

                } else if("SHARE_CHILL".equals(response.senderCode)){
                    shareChillActionResponse(response);
                }
                else {
                    LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
                }


            } catch (Exception e) {
                LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
            }
        }
    }

    /**
     * The menu must hold action_search with a SearchView action view. Each keystroke filters the
     * adapter with the trimmed text, and returning false keeps the default SearchView handling.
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

    public void onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.ok)
        {

            VXArrayList chillers = adapter.getSelectedChillers();

            // An empty selection shows an alert instead of queuing a job. The HUD shown for a
            // share stays up until the SHARE_CHILL answer arrives.
            if(chillers.size() > 0) {
                shareChillFragment.showHud();
                E510Utils.getJobManager().addJobInBackground( new JobShareChill("SHARE_CHILL", shareChillFragment.getChill(), chillers) );
            }
            else {
                shareChillFragment.showAlert(shareChillFragment.getString(R.string.info),
                        shareChillFragment.getString(R.string.you_should_be_select_one_chiller), null );
            }

        } else if(id == R.id.filter_share) {
            // The filter screen opens only when the fragment has a listener attached; otherwise
            // the tap does nothing.
            if(shareChillFragment.mListener != null)
                shareChillFragment.mListener.addFragmentAnimated(ChillerFilterFragment.newInstance(0));
        }

    }
}
