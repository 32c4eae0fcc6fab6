/*
 * Reuses the chill selector screen either to invite chillers or to block users, depending on the
 * isBlock flag. newInstance stores the chiller list and the flag in the fragment arguments.
 * onCreate reads them back, hides MainActivity's floating toolbar button and sets the title from
 * the flag. onCreateView builds on the parent's view and creates an InviteChillsPresenter with the
 * flag, and menu, back, selection and event-bus calls are forwarded to it.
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
import com.e510.chill.presenter.chills.InviteChillsPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteChillsFragment extends SelectorChillsFragment {
    private static final String TAG = LogUtil.makeLogTag(InviteChillsFragment.class);
    /**
     * Argument bundle keys shared by newInstance, which writes them, and onCreate, which reads
     * them.
     */
    private static final String INVITE_CHILLERS_KEY = "INVITE_CHILLERS_KEY";
    private static final String IS_BLOCK_KEY = "IS_BLOCK_KEY";

    private MainActivity mainActivity;
    private InviteChillsPresenter guestChillsPresenter;
    /**
     * Read from the arguments in onCreate; stays null when the fragment has no arguments.
     */
    private VXArrayList inviteChillers;
    private boolean isBlock;

    @Override
    public int getTitleId() {
        // For example, isBlock true gives the block_user title and false gives invite_chillers.
        return  this.isBlock ? R.string.block_user : R.string.invite_chillers;
    }

    public VXArrayList getInviteChillers(){
        return this.inviteChillers;
    }

    public static InviteChillsFragment newInstance(VXArrayList inviteChillers) {
        // The one-argument form always opens in invite mode, with isBlock false.
        return newInstance(inviteChillers, false);
    }

    public static InviteChillsFragment newInstance(VXArrayList inviteChillers, boolean isBlock) {
        InviteChillsFragment chillFragment = new InviteChillsFragment();
        // The field is set directly as well as stored in the arguments. After the system recreates
        // the fragment through its no-argument constructor, only the arguments carry the flag
        // back.
        chillFragment.isBlock = isBlock;
        Bundle args = new Bundle();
        args.putParcelable(INVITE_CHILLERS_KEY, inviteChillers);
        args.putBoolean(IS_BLOCK_KEY, isBlock);
        chillFragment.setArguments(args);
        return chillFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host activity to be a MainActivity.
        this.mainActivity = (MainActivity)this.getActivity();

        this.mainActivity.getMainActivityPresenter().hideFloatingToolbarButton();

        if(getArguments() != null) {
            this.inviteChillers = getArguments().getParcelable(INVITE_CHILLERS_KEY);
            // When the key is absent, the current field value is used as the default.
            this.isBlock = getArguments().getBoolean(IS_BLOCK_KEY, this.isBlock);
        }

        if (mListener != null)
            mListener.setTitleNavigationBar(getTitleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent selector builds the view; this subclass only applies fonts and creates its
        // presenter.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        FontUtils.setStandarTypeValueText(view, this.getContext());

        this.init();

        return view;
    }

    private void init(){
        // isBlock is already read from the arguments because onCreate runs before onCreateView.
        this.guestChillsPresenter = new InviteChillsPresenter(this, this.isBlock);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_selector, menu);

            // The search view is configured only after menu_selector is inflated, so its item
            // exists.
            this.guestChillsPresenter.configureSearchView(menu);
        } catch(Exception ex ) {
            LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The presenter handles the back press first, and the parent's result is what gets
        // returned.
        this.guestChillsPresenter.onBackPressed();

        return super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        this.guestChillsPresenter.onOptionsItemSelected(item);

        return super.onContextItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse messageEvent){
        // Receives VXEventResponse events on the main thread and passes each one to the presenter.
        this.guestChillsPresenter.onMessageEvent(messageEvent);
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }
}
