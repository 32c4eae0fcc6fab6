package com.e510.chill.presenter.profile;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetVisitsUsuario;
import com.e510.chill.model.UsuarioPrefilVisitados;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.adapter.ProfileHistoryRecyclerListAdapter;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.profile.ProfileHistoryFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;

/**
 * Lists who visited the user's profile. The visits are fetched once when the screen is built; a
 * tap on a visitor's picture opens that visitor's profile.
 */
public class ProfileHistoryPresenter implements OnClickItem {

    private static final String TAG = LogUtil.makeLogTag(ProfileHistoryPresenter.class);
    private static float SEPARATOR_LINE_HEIGHT = 0.5f;

    private ProfileHistoryFragment profileHistoryFragment;
    private ProfileHistoryRecyclerListAdapter adapter;

    /**
     * The fragment's list must already be bound.
     */
    public ProfileHistoryPresenter(ProfileHistoryFragment fragment) {
        this.profileHistoryFragment = fragment;
        init();
    }

    private void init() {
        Context context = profileHistoryFragment.getContext();

        RecyclerView list = profileHistoryFragment.getOptions();
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new SeparatorRecyclerViewDecorator(context,
                Utils.getColor(context, R.color.grey_light), SEPARATOR_LINE_HEIGHT));
        adapter = new ProfileHistoryRecyclerListAdapter(context);
        adapter.setOnClickItem(this);
        list.setAdapter(adapter);

        // The HUD stays up until the GET_PROFILE_VISITS reply arrives.
        profileHistoryFragment.showHud();
        E510Utils.getJobManager().addJobInBackground(new JobGetVisitsUsuario("GET_PROFILE_VISITS"));
    }

    @Override
    public void onClick(View view, Object data) {
        UsuarioPrefilVisitados visit = (UsuarioPrefilVisitados) data;
        if (profileHistoryFragment.mListener != null) {
            profileHistoryFragment.mListener.addFragmentAnimated(ChillerDetailFragment.newInstancesWithChillerNick(visit.nick, false));
        }
    }

    /**
     * On success the list shows the visits, or the no-data layout when there are none. Any other
     * code is reported by the host.
     */
    public void onMessageEvent(VXEventResponse event) {
        try {
            if ("GET_PROFILE_VISITS".equals(event.senderCode)) {
                profileHistoryFragment.hideHud();
                if (event.code == 0) {
                    VXArrayList visits = (VXArrayList) event.object;
                    adapter.setOptions(visits);
                    profileHistoryFragment.hideShowEmptyData(visits == null || visits.isEmpty());
                } else {
                    profileHistoryFragment.processResponse(event);
                }
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }
}
