/*
 * Sets the main activity's toolbar size for the chat fragment: building the presenter resets the
 * toolbar to its default height, and a later call resizes it from that default.
 */
package com.e510.chill.presenter.chillers;

import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.chillers.ChillerChatFragment;

public class ChillerChatPresenter {

    private ChillerChatFragment chillerChatFragment;

    public ChillerChatPresenter(ChillerChatFragment chillerChatFragment) {
        this.chillerChatFragment = chillerChatFragment;

        init();
    }

    /**
     * Runs from the constructor, so the fragment must already be attached to a MainActivity;
     * getActivity() is cast without a check.
     */
    private void init() {
        ((MainActivity) chillerChatFragment.getActivity()).getMainActivityPresenter().resizeToolbarToDefaultHeight();
    }

    public void returnToolbarToHeightOfLastFragment() {
        ((MainActivity) chillerChatFragment.getActivity()).getMainActivityPresenter().resizeToolbarSinceDefaultHeight(100);
    }
}
