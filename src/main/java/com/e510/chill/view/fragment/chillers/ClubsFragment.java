/*
 * Reuses the chillers list screen for clubs, changing only the title, the shared application list
 * that is read and the type code. Loading, menus and events still run through the inherited
 * presenter flow. isClub is not overridden, so it stays false here.
 */
package com.e510.chill.view.fragment.chillers;

import android.view.Menu;
import android.view.MenuInflater;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.utils.Constants;
import com.e510.libutils.utils.VXArrayList;

public class ClubsFragment extends ChillersFragment {

    public static ClubsFragment newInstance() {
        ClubsFragment fragment = new ClubsFragment();
        return fragment;
    }

    @Override
    public int getTitleId() {
        return R.string.clubs;
    }

    public VXArrayList getItems() {
        return ChillApplication.INSTANCE.clubs;
    }

    @Override
    public int getTipo() {
        return Constants.SEX_CLUB;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds nothing of its own; the inherited menu setup, including the presenter's
        // configuration, runs unchanged.
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean showFilter() {
        return true;
    }
}
