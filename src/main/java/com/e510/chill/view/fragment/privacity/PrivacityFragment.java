/*
 * Hosts the settings options list and leaves its content to a presenter built around the fragment
 * in init, after the list view is bound. Responses from the event bus are forwarded to that
 * presenter on the main thread. When the user comes back to this screen with back navigation, the
 * toolbar is shown again and the settings title is restored.
 */
package com.e510.chill.view.fragment.privacity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.presenter.privacity.PrivacityPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivacityFragment extends CABaseFragment {

    private static final String TAG = LogUtil.makeLogTag(PrivacityFragment.class);

    private RecyclerView options;

    private PrivacityPresenter privacityPresenter;

    /**
     * Returns null until onCreateView has bound the list.
     */
    public RecyclerView getOptions() {
        return options;
    }

    @Override
    public int getTitleId() {
        return R.string.settings;
    }

    public static PrivacityFragment newInstance() {
        PrivacityFragment fragment = new PrivacityFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Sets the title only if a listener is already attached.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacity, container, false);

        options = (RecyclerView) view.findViewById(R.id.privacity_options);

        FontUtils.setStandarTypeValueText(view, getContext());

        this.setHasOptionsMenu(true);

        init();

        return view;
    }


    private void init() {
        // Built after the options list is bound, so the presenter can reach it through getOptions.
        privacityPresenter = new PrivacityPresenter(this);
    }

    @Override
    public void onBecomeFrontFromBackPressed() {
        // Called on return by back navigation; it uses mListener without the null check that
        // onCreate applies.
        mListener.showToolbar();
        mListener.setTitleNavigationBar(getTitleId());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing with no inflate leaves this screen without menu items of its own.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);

        } catch(Exception e){
            LogUtil.logE(TAG, "Error: "+e.getMessage(), e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event){
        privacityPresenter.onMessageEvent(event);
    }

    @Override
    public boolean needEventBus() {
        return true;
    }
}
