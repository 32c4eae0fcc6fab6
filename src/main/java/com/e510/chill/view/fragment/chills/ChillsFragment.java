/*
 * Shows the list of chills with pull to refresh, an add button, an empty list message and a
 * loading spinner overlay. onCreateView binds these views and then creates a ChillsPresenter
 * around the fragment; the getters let code holding the fragment reach the views. Each onResume
 * reloads data through the presenter, restarting it first when the application's shared chills
 * value is null. Menu clicks, activity results and both VXEventResponse and Like events go to the
 * presenter. showHud and hideHud toggle the spinner and the isLoading flag, which blocks menu
 * selections while set.
 */
package com.e510.chill.view.fragment.chills;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.Like;
import com.e510.chill.presenter.chills.ChillsPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillsFragment extends CABaseFragment {
    private static final String TAG = LogUtil.makeLogTag(ChillsFragment.class);

    private RecyclerView chillsList;
    private FloatingActionButton addChillButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtEmptyListMessage;
    private RelativeLayout spinView;

    public TextView getTxtEmptyListMessage() {
        return txtEmptyListMessage;
    }

    public FloatingActionButton getAddChillButton(){
        return addChillButton;
    }

    public RecyclerView getChillsList(){
        return chillsList;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout(){
        return swipeRefreshLayout;
    }

    /**
     * Set true by showHud and false by hideHud; while true, onOptionsItemSelected passes nothing
     * to the presenter.
     */
    private boolean isLoading;

    private ChillsPresenter chillsPresenter;

    @Override
    public int getTitleId() {
        return  R.string.chills;
    }

    @Override
    public void onBecomeFrontFromBackPressed(){
        if (mListener != null) {
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
        }

        getAddChillButton().setVisibility(View.VISIBLE);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException.
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.getMainActivityPresenter().hideFloatingToolbarButton();
        mainActivity.getMainActivityPresenter().setFloatingToolbarButtonIcon(R.drawable.add);
        mainActivity.getMainActivityPresenter().setFloatingToolbarButtonText("");

        chillsPresenter.onBecomeFrontFromBackPressed();
    }

    public static ChillsFragment newInstance() {
        return new ChillsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        if (mListener != null)
            mListener.setTitleNavigationBar(getTitleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chills, container, false);
        this.chillsList = (RecyclerView) view.findViewById(R.id.events_list);
        this.addChillButton = (FloatingActionButton) view.findViewById(R.id.add_chill);
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        this.txtEmptyListMessage = (TextView) view.findViewById(R.id.empty_list_message);
        this.spinView = (RelativeLayout) view.findViewById(R.id.spin_view);

        FontUtils.setStandarTypeValueText(view, this.getContext());
        this.init();

        return view;
    }

    private void init(){
        chillsPresenter = new ChillsPresenter(this);
    }

    @Override
    public void onResume(){
        super.onResume();

        // The presenter is null until onCreateView has run init.
        if(chillsPresenter != null) {
            // When ChillApplication.INSTANCE.chills is null, restartFirstTime runs before
            // reloadData; otherwise reloadData runs alone.
            if(ChillApplication.INSTANCE.chills == null)
                this.chillsPresenter.restartFirstTime();

            this.chillsPresenter.reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse messageEvent) {
        chillsPresenter.onMessageEvent(messageEvent);
    }

    /**
     * This overload sits beside the VXEventResponse one. EventBus picks the subscriber by the
     * posted object's type, so posted Like objects arrive here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Like like){
        chillsPresenter.onMessageEvent(like);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // The menu is cleared and inflated before configureMenu runs, so the items the
            // presenter adjusts already exist.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_chills, menu);

            this.chillsPresenter.configureMenu(menu);
        } catch(Exception ex ) {
            LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While loading, the click is neither forwarded nor passed to super, and false reports it
        // as unhandled.
        if(!this.isLoading) {
            this.chillsPresenter.onOptionsItemSelected(item);

            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The base fragment sees the result first, then the presenter gets the same request code,
        // result code and data.
        this.chillsPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showHud() {
        // INVISIBLE hides the add button but keeps its layout space; the listener's toolbar is
        // enabled while the spinner shows.
        this.isLoading = true;
        this.spinView.setVisibility(View.VISIBLE);
        this.addChillButton.setVisibility(View.INVISIBLE);
        this.mListener.enableToolbar();
    }

    @Override
    public void hideHud() {
        // The spinner is removed with GONE, so it takes no layout space until showHud runs again.
        this.isLoading = false;
        this.spinView.setVisibility(View.GONE);
        this.addChillButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean needEventBus() {
        return true;
    }
}
