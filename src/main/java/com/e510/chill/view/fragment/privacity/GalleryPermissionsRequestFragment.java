/*
 * Shows the users whose gallery access falls under one permissions type, chosen by the int that
 * newInstance stores in the arguments and onCreate reads back. onCreateView binds the views and
 * calls init, which sets the empty-list texts for that type, registers the fragment with the
 * presenter, and builds the adapter, separators and pull-to-refresh. Rows come back through
 * updateRows, which refills the shared list and makes reloadData switch between the list and the
 * empty message. The presenter is dereferenced in init and in the menu and refresh callbacks, so
 * setPresenter has to run before the view is created.
 */
package com.e510.chill.view.fragment.privacity;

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
import com.e510.chill.presenter.privacity.GalleryPermissionsPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.AllowedRejectedPermissionsRecyclerListAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.privacity.view.GalleryPermissionsRequestView;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;

import java.util.ArrayList;

public class GalleryPermissionsRequestFragment extends CABaseFragment
                implements GalleryPermissionsRequestView{
    private static final String TAG = LogUtil.makeLogTag(GalleryPermissionsRequestFragment.class);
    /**
     * Argument key shared by newInstance, which writes the type, and onCreate, which reads it.
     */
    private static final String PERMISSIONS_TYPE = "permissions";
    private static final String GALLERY_PRESENTER = "GALLERY_PRESENTER";

    private GalleryPermissionsPresenter presenter;

    /**
     * Separator thickness passed to the item decoration built in init.
     */
    private static float SEPARATOR_LINE_HEIGHT = 0.5f;

    private RecyclerView rvRequest;

    private LinearLayoutManager layoutManager;

    /**
     * updateRows clears and refills this same instance rather than assigning a new one, so the
     * reference handed to the adapter in init is always the one holding the current rows.
     */
    private ArrayList<Chiller> requestList;

    private RelativeLayout messageEmptyList;

    private TextView txtMessageTitle;
    private TextView txtMessageDescription;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int permissionsType;

    public RelativeLayout getMessageEmptyList() {
        return messageEmptyList;
    }

    public int getPermissionsType() {
        return permissionsType;
    }

    /**
     * The type goes into the arguments Bundle, which Android keeps when it recreates the fragment,
     * rather than into a field.
     */
    public static GalleryPermissionsRequestFragment newInstance(int permissionsType) {
        GalleryPermissionsRequestFragment fragment = new GalleryPermissionsRequestFragment();
        Bundle args = new Bundle();
        args.putInt(PERMISSIONS_TYPE, permissionsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleId() {
        return R.string.gallery_permissions;
    }


    public void setPresenter(GalleryPermissionsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments the read is skipped and permissionsType keeps its default.
        if (getArguments() != null) {
            permissionsType = getArguments().getInt(PERMISSIONS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_permissions_request, container, false);

        // These lookups must come before init, which writes texts into them and attaches the
        // adapter and refresh listener.
        rvRequest = view.findViewById(R.id.allowed_rejected_list);
        messageEmptyList = (RelativeLayout) view.findViewById(R.id.message_permissions_layout);
        txtMessageTitle = (TextView) view.findViewById(R.id.message_title);
        txtMessageDescription = (TextView) view.findViewById(R.id.message_description);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);

        FontUtils.setStandarTypeValueText(view, getContext());
        init();

        return view;
    }

    public void init() {
        // Only the allowed and rejected types set message texts; any other value leaves whatever
        // the layout defines.
        if(permissionsType == Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT){
            txtMessageTitle.setText(getResources().getString(R.string.not_allowed_any_user));
            txtMessageDescription.setText(getResources().getString(R.string.not_allowed_any_user_description));
        }else if(permissionsType == Constants.GALLERY_PERMISSIONS_REJECTED_FRAGMENT){
            txtMessageTitle.setText(getResources().getString(R.string.not_rejected_any_user));
            txtMessageDescription.setText(getResources().getString(R.string.not_rejected_any_user_description));
        }

        // The presenter is told which type this fragment shows before the adapter routes clicks to
        // it.
        presenter.setFragmentView(this, permissionsType);

        layoutManager = new LinearLayoutManager(getContext());
        rvRequest.setLayoutManager(layoutManager);
        requestList = new ArrayList<>();
        // The adapter starts on the empty list; rows only arrive later through updateRows.
        adapterRequest = new AllowedRejectedPermissionsRecyclerListAdapter(getContext(), requestList, getPermissionsType());
        adapterRequest.setOnPermissionClicked(presenter);
        SeparatorRecyclerViewDecorator dividerDecoration = new SeparatorRecyclerViewDecorator(getContext(), Utils.getColor(getContext(), R.color.grey_light), SEPARATOR_LINE_HEIGHT);
        rvRequest.addItemDecoration(dividerDecoration);
        rvRequest.setAdapter(adapterRequest);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down asks the presenter for data again; the spinner is cleared in
                // hideRefresh.
                presenter.getData(false);
            }
        });
    }

    /**
     * Null until init runs, which is why applyFilter and restartList check it before use.
     */
    private AllowedRejectedPermissionsRecyclerListAdapter adapterRequest;
    public void reloadData() {
        // A null or empty list shows the message and hides the list. Only a non-empty list hides
        // the message and makes the list visible.
        if(requestList != null && requestList.size()>0) {
            getMessageEmptyList().setVisibility(View.GONE);
            rvRequest.setVisibility(View.VISIBLE);
        }else{
            getMessageEmptyList().setVisibility(View.VISIBLE);
            rvRequest.setVisibility(View.GONE);
        }
        // Resetting the adapter before notifying means the redraw works on the refreshed rows.
        adapterRequest.restartList();
        adapterRequest.notifyDataSetChanged();
    }

    @Override
    public void applyFilter(String query) {
        if(adapterRequest != null )
            adapterRequest.applyFilter(query);
    }

    @Override
    public void restartList() {
        if(adapterRequest != null )
            adapterRequest.restartList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing first keeps items from other screens from piling up in the shared menu.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_search, menu);
            // The presenter gets the inflated search menu so it can set up its own behaviour on
            // it.
            presenter.configureMenu(menu);
        } catch(Exception e){
            LogUtil.logE(TAG, "Error: "+e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        item.getItemId();
        return super.onContextItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateRows(VXArrayList mList) {
        // For example, 5 old rows and an mList of 3 leave 3 rows and a visible list, while an
        // empty mList leaves 0 rows and shows the message.
        requestList.clear();
        requestList.addAll(mList);
        reloadData();
    }

    @Override
    public void hideRefresh() {
        // Turning the spinner off only when it is running makes repeated calls harmless.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
