/*
 * Shows the chat-with-chiller screen. On creation it sets a fixed toolbar title and the primary
 * colour and turns on the options menu. On view creation it inflates the layout, applies the
 * standard fonts and builds a ChillerChatPresenter tied to this fragment. On destroy that
 * presenter, if one was built, restores the previous fragment's toolbar height.
 */
package com.e510.chill.view.fragment.chillers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.e510.chill.R;
import com.e510.chill.presenter.chillers.ChillerChatPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;

/**
 * Chat with the chiller
 */
public class ChillerChatFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(ChillerChatFragment.class);

    private ChillerChatPresenter chillerChatPresenter;

    @Override
    public int getTitleId() {
        return R.string.chillers;
    }

    public static ChillerChatFragment newInstance() {
        return new ChillerChatFragment();
    }

    /**
     * Sets the toolbar title and color
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mListener != null) {
            // A literal title is used here rather than getTitleId's resource, and the title and
            // colour are set only when a host listener is attached.
            mListener.setTitleNavigationBar("Eolar");
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chiller_chat, container, false);

        FontUtils.setStandarTypeValueText(view, getContext());

        // A new presenter is built each time the view is created, replacing any earlier one.
        init();

        return view;
    }

    private void init() {
        chillerChatPresenter = new ChillerChatPresenter(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing keeps menu items left by other fragments off this screen.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /*************************** EVENTS OF FRAGMENT BELOW **************************/

    @Override
    public boolean onBackPressed() {
        OnFragmentInteractionListener listener = mListener;
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is null if onCreateView never ran, so the toolbar is then left unchanged.
        if (chillerChatPresenter != null) {
            chillerChatPresenter.returnToolbarToHeightOfLastFragment();
        }
    }
}
