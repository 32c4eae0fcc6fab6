/*
 * Shows one page of the pager: the follows list when the view type is 0, or the followers list
 * when it is 1, picked by the argument from newInstance. Setup needs both the views and the
 * presenter, so init runs from onCreateView and again from setPresenter. It only does its work
 * once the presenter is set, and otherwise raises initWithoutPresenter so setPresenter can finish
 * the job later. After setup, the presenter pushes rows through updateRows, which refills the list
 * and toggles the empty message, and hideRefresh ends the pull-to-refresh spinner started by
 * onRefresh. Each page inflates its own search menu, which the presenter configures.
 */
package com.e510.chill.view.fragment.followsfollowers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.R;
import com.e510.chill.model.Chiller;
import com.e510.chill.presenter.followsfollowers.FollowsFollowersPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.FollowsFollowersListAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.privacity.view.GalleryPermissionsRequestView;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;

import java.util.ArrayList;

/**
 * Fragment to create the FollowsFollowers list
 */
public class FollowsFollowersListFragment extends CABaseFragment implements GalleryPermissionsRequestView
{
    private static final String TAG             = LogUtil.makeLogTag(FollowsFollowersListFragment.class);
    private static final String VIEW_TYPE       = "VIEW_TYPE";
    private static final String GALLERY_PRESENTER = "GALLERY_PRESENTER";

    private RecyclerView rvRequest;
    private RelativeLayout messageEmptyList;
    private TextView txtMessageTitle, txtMessageDescription;

    private SwipeRefreshLayout swipeRefreshLayout;

    private static float SEPARATOR_LINE_HEIGHT = 0.5f;

    private FollowsFollowersListAdapter adapterRequest;
    private LinearLayoutManager layoutManager;
    /**
     * Refilled in place by updateRows and never reassigned after init, so the reference handed to
     * the adapter stays the current list.
     */
    private ArrayList<Chiller> requestList;

    private int viewType;

    /**
     * True when init ran before a presenter was set, so setPresenter knows to run it again.
     */
    private boolean initWithoutPresenter;

    private FollowsFollowersPresenter presenter;

    public RelativeLayout getMessageEmptyList() {
        return messageEmptyList;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int getTitleId()
    {
        return R.string.gallery_permissions;
    }

    public static FollowsFollowersListFragment newInstance(int viewType)
    {
        FollowsFollowersListFragment fragment         = new FollowsFollowersListFragment();
        Bundle args = new Bundle();
        args.putInt(VIEW_TYPE, viewType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPresenter(FollowsFollowersPresenter presenter)
    {
        this.presenter = presenter;
        // In the parent, setPresenter is called right after newInstance, before any view exists.
        // The flag is then false and this does nothing, and onCreateView's init does the setup
        // instead.
        if(initWithoutPresenter)
        {
            init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null)
        {
            // Without arguments the field keeps its default of 0, so the page behaves as the
            // follows list.
            viewType = getArguments().getInt(VIEW_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_follows_followers_list, container, false);

        rvRequest        = (RecyclerView) rootView.findViewById(R.id.rvFollowsFollowrs);
        messageEmptyList = (RelativeLayout) rootView.findViewById(R.id.message_permissions_layout);
        txtMessageTitle = (TextView) rootView.findViewById(R.id.message_title);
        txtMessageDescription = (TextView) rootView.findViewById(R.id.message_description);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
        FontUtils.setStandarTypeValueText(rootView, getContext());
        init();

        return rootView;
    }

    public void init()
    {
        // All view setup below needs the presenter. Without it, only the flag is raised.
        if(presenter != null) {
            initWithoutPresenter = false;

        // 0 = follows, 1 = followers
        if(viewType == 0) {
            txtMessageTitle.setText(getResources().getString(R.string.not_follow_any_user));
            txtMessageDescription.setText(getResources().getString(R.string.not_follow_any_user_description));
        }
        else if(viewType == 1) {
            txtMessageTitle.setText(getResources().getString(R.string.not_have_followers_any_user));
            txtMessageDescription.setText(getResources().getString(R.string.not_have_followers_any_user_description));
        }
        // Registers this page with the presenter together with its view type.
        presenter.setFragmentView(this, viewType);
        layoutManager = new LinearLayoutManager(getContext());
        rvRequest.setLayoutManager(layoutManager);

        requestList = new ArrayList<>();
        adapterRequest = new FollowsFollowersListAdapter(getContext(), requestList, getViewType());
        adapterRequest.setOnPermissionClicked(presenter);
            SeparatorRecyclerViewDecorator separatorView = new SeparatorRecyclerViewDecorator(getContext(), Utils.getColor(getContext(), R.color.grey_light), SEPARATOR_LINE_HEIGHT);
            rvRequest.addItemDecoration(separatorView);
        rvRequest.setAdapter(adapterRequest);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull asks the presenter for data with false, while the parent's first load
                    // passes true.
                    presenter.getData(false);
                }
            });
        } else {
            initWithoutPresenter = true;
        }
    }

    /**
     * Refresh the List and controls if exists messages or empty list
     */
    public void reloadData()
    {
        // With rows, the empty message is hidden and the list is shown. With no rows, only the
        // message is shown and the list's visibility is left as it was. In both cases the adapter
        // is restarted.
        if (requestList != null && requestList.size() > 0)
        {
            getMessageEmptyList().setVisibility(View.GONE);
            rvRequest.setVisibility(View.VISIBLE);
        }
        else
        {
            getMessageEmptyList().setVisibility(View.VISIBLE);
        }
        restartList();
    }

    @Override
    public void applyFilter(String text)
    {
        if(adapterRequest != null) {
            adapterRequest.applyFilter(text);
        }
    }

    @Override
    public void restartList()
    {
        if(adapterRequest != null) {
            adapterRequest.restartList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        try
        {
            // Each page rebuilds the menu from scratch with the search menu. Any exception,
            // including one from the presenter call, is logged instead of propagating.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_search, menu);
            presenter.configureMenu(menu);
        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        item.getItemId();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void updateRows(VXArrayList rows)
    {
        // Needs init to have run, since requestList is created there. For example, with 3 incoming
        // rows the old contents are dropped, the list holds those 3, and reloadData hides the
        // empty message.
        requestList.clear();
        requestList.addAll(rows);
        reloadData();
    }

    @Override
    public void hideRefresh() {
        // Only stops the spinner when it is actually showing, so calling this with no refresh in
        // progress changes nothing.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
