/*
 * Displays the user's notification settings in a list with a save button. onCreateView binds both
 * views and calls init, which builds the presenter around this fragment and then queues a
 * background job to fetch the settings while a progress hud is shown. The job's result comes back
 * as an event-bus response that onMessageEvent passes to the presenter on the main thread.
 * Creating the presenter before queueing the job ensures the handler exists when the response
 * arrives.
 */
package com.e510.chill.view.fragment.privacity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetNotificationSetting;
import com.e510.chill.presenter.privacity.NotificationsSettingsPresenter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationsSettingsFragment extends CABaseFragment{


    private static final String TAG = LogUtil.makeLogTag(ChangePasswordFragment.class);

    private NotificationsSettingsPresenter notificationsSettingsPresenter;

    private RecyclerView recyclerView;
    private Button savePreferencesButton;

    /**
     * Both getters return null until onCreateView has bound the views.
     */
    public RecyclerView getOptions() {
        return recyclerView;
    }

    public Button getSaveChanges() {
        return savePreferencesButton;
    }

    @Override
    public int getTitleId() {
        return R.string.title_manage_notifications;
    }

    public NotificationsSettingsFragment() {
    }

    public static NotificationsSettingsFragment newInstance() {
        NotificationsSettingsFragment fragment = new NotificationsSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The title is only set when a listener is attached at creation time.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications_settings, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.notificationsRecyclerView);
        savePreferencesButton = (Button)view.findViewById(R.id.savePreferencesButton);

        init();

        return view;
    }


    private void init(){
        // Must precede loadData, since onMessageEvent forwards to this presenter.
        notificationsSettingsPresenter = new NotificationsSettingsPresenter(this);
        loadData();
    }

    private void loadData(){
        // The hud goes up before the request is queued so the wait is visible at once.
        showHud();
        // The job runs off the UI thread; its result reaches this fragment only through the event
        // bus.
        E510Utils.getJobManager().addJobInBackground(new JobGetNotificationSetting("NOTIFICATION_SETTINGS"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // The menu is cleared and nothing is inflated, so this screen adds no items of its
            // own.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch(Exception e){
            LogUtil.logE(TAG, "Error: "+e.getMessage(), e);
        }
    }

    /**
     * MAIN delivery means the presenter handles responses on the UI thread and may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        notificationsSettingsPresenter.onMessageEvent(event);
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
