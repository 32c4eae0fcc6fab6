/*
 * Shows one list of chills in a RecyclerView, driven by a HostGuestMyChillsPresenter that is
 * created once the view has been inflated and is handed the list. The creator picks an int view
 * type and a wait flag through newInstance; both travel in the argument Bundle and are read back
 * in onCreate. Public getters expose these values and the swipe layout and empty-message views.
 * Event bus messages and activity results go straight to the presenter. The refresh and cache
 * methods do nothing until onCreateView has built the presenter.
 */
package com.e510.chill.view.fragment.mychills;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.Like;
import com.e510.chill.presenter.mychills.HostGuestMyChillsPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HostGuestMyChillsFragment extends CABaseFragment {

    private static final String TAG = LogUtil.makeLogTag(HostGuestMyChillsFragment.class);
    /**
     * Bundle keys shared by newInstance and onCreate; the write and the read must use the same
     * strings or the values fall back to 0 and false.
     */
    private static final String VIEW_TYPE_KEY = "viewType";
    private static final String WAIT_FOR_JOB_FINISHED_TO_UPDATE_VIEW =
            "WAIT_FOR_JOB_FINISHED_TO_UPDATE_VIEW";

    private SwipeRefreshLayout swipeRefreshLayout;
    private HostGuestMyChillsPresenter hostChillsPresenter;
    private RecyclerView eventList;
    private RelativeLayout messageLayout;
    private int myChillsViewType;
    private boolean waitForJobFinishedToUpdateView;
    private TextView messageTitle;
    private TextView messageDescription;

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public RelativeLayout getMessageLayout() {
        return messageLayout;
    }

    public boolean isWaitForJobFinishedToUpdateView() {
        return waitForJobFinishedToUpdateView;
    }

    public TextView getMessageTitle() {
        return messageTitle;
    }

    public TextView getMessageDescription() {
        return messageDescription;
    }

    public int getMyChillsViewType() {
        return myChillsViewType;
    }

    @Override
    public int getTitleId() {
        // This fragment supplies the empty string resource as its title.
        return R.string.empty;
    }

    public HostGuestMyChillsPresenter getHostChillsPresenter() {
        return hostChillsPresenter;
    }

    /**
     * Values go into the argument Bundle rather than only into fields because Android re-creates
     * fragments through the no-arg constructor and restores only the arguments.
     */
    public static HostGuestMyChillsFragment newInstance(int myChillsViewType,
                                           boolean waitForJobFinishedToUpdateView) {
        HostGuestMyChillsFragment fragment = new HostGuestMyChillsFragment();
        Bundle args = new Bundle();
        args.putInt(VIEW_TYPE_KEY, myChillsViewType);
        args.putBoolean(WAIT_FOR_JOB_FINISHED_TO_UPDATE_VIEW, waitForJobFinishedToUpdateView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so the view type stays 0 and the
        // wait flag stays false.
        if (getArguments() != null) {
            myChillsViewType = getArguments().getInt(VIEW_TYPE_KEY);
            waitForJobFinishedToUpdateView =
                    getArguments().getBoolean(WAIT_FOR_JOB_FINISHED_TO_UPDATE_VIEW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_host_guest_my_chills,
                container, false);

        eventList = view.findViewById(R.id.my_chills_list);
        messageLayout = view.findViewById(R.id.empty_list_message_layout);
        messageTitle = view.findViewById(R.id.empty_list_message_title);
        messageDescription = view.findViewById(R.id.empty_list_message_description);
        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);

        FontUtils.setStandarTypeValueText(view, getContext());

        // Must run after the findViewById calls, since the presenter is given eventList and the
        // other views must already be assigned.
        init();

        return view;
    }

    private void init() {
        // Each new view gets a fresh presenter, replacing any from an earlier view of this
        // fragment.
        hostChillsPresenter = new HostGuestMyChillsPresenter(this);
        hostChillsPresenter.initRecyclerView(eventList);
    }

    /**
     * Reloads through the presenter and then asks it to check and update the fragment view, in
     * that order.
     */
    public void refreshData() {
        // Guards calls made before onCreateView, when no presenter exists yet.
        if (hostChillsPresenter != null) {
            hostChillsPresenter.updateData();
            hostChillsPresenter.verifyAndUpdateFragmentView();
        }
    }

    /**
     * Feeds the application-wide myChills list to the presenter without a new load.
     */
    public void updateMyChillsListFromCache() {
        if (hostChillsPresenter != null) {
            hostChillsPresenter.updateData(ChillApplication.INSTANCE.myChills);
        }
    }

    /**
     * Same as the method above but with the application-wide myChillsInvited list; the caller
     * chooses which cache this fragment shows.
     */
    public void updateGuestsChillsFromCache() {
        if (hostChillsPresenter != null) {
            hostChillsPresenter.updateData(ChillApplication.INSTANCE.myChillsInvited);
        }
    }

    /**
     * Delivered on the main thread; unlike refreshData there is no null check, so this assumes
     * onCreateView has already created the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        hostChillsPresenter.onMessageEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Like event) {
        hostChillsPresenter.onMessageEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the presenter gets the same request and
        // result codes.
        super.onActivityResult(requestCode, resultCode, data);
        hostChillsPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

}
