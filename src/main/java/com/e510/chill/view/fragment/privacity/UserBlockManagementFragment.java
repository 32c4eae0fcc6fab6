/*
 * Shows the list of blocked users, or a message layout, and leaves filling both to a presenter
 * built with this fragment in init. Event-bus responses go to the presenter on the main thread.
 * The options menu gets an add item only for a premium profile, and choosing it opens the invite
 * screen with the presenter's current users, so those users are already known to the next screen.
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

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.presenter.privacity.UserBlockManagementPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.chills.InviteChillsFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserBlockManagementFragment extends CABaseFragment{

    private static final String TAG = LogUtil.makeLogTag(UserBlockManagementFragment.class);

    /**
     * Message layout and list are exposed by getters; both are null until onCreateView.
     */
    private RelativeLayout blockedUsersLayoutMessage;

    private RecyclerView blockedUsersList;

    private UserBlockManagementPresenter userBlockManagementPresenter;

    public RelativeLayout getBlockedUsersLayoutMessage() {
        return blockedUsersLayoutMessage;
    }

    public RecyclerView getBlockedUsersList() {
        return blockedUsersList;
    }

    @Override
    public int getTitleId() {
        return R.string.users_blocked;
    }

    public static UserBlockManagementFragment newInstance() {
        UserBlockManagementFragment fragment = new UserBlockManagementFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is only set when a listener is attached.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
        // Opting into the menu here makes onCreateOptionsMenu run, which decides whether the add
        // item appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_block_manager, container, false);

        blockedUsersLayoutMessage = (RelativeLayout) view.findViewById(R.id.message_blocked_users_layout);
        blockedUsersList = (RecyclerView) view.findViewById(R.id.blocked_users_list);


        FontUtils.setStandarTypeValueText(view, getContext());

        init();

        return view;
    }

    private void init(){
        // Runs after both views are bound, so the presenter can reach them through the getters.
        userBlockManagementPresenter = new UserBlockManagementPresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event){
        userBlockManagementPresenter.onMessageEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing first stops items left by other screens from appearing here.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            // With no stored profile or a non-premium profile the menu stays empty; any exception
            // is logged and the menu is left as it is.
            Chiller me = CAStorage.getProfile();
            if(me!=null && me.isPremium()) {
                inflater.inflate(R.menu.menu_user_block, menu);
            }
        } catch(Exception e){
            LogUtil.logE(TAG, "Error: "+e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The null check means a null item goes to the base handling instead of throwing.
        if(item!=null && item.getItemId() == R.id.menu_add_users_block){
            // Opens the invite screen with the presenter's users list and the flag true, then
            // reports the item as handled.
            mListener.addFragmentAnimated(InviteChillsFragment.newInstance(userBlockManagementPresenter.users, true));
            return true;
        }
        // Any other item returns the result of the base options handling.
        return super.onOptionsItemSelected(item);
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
