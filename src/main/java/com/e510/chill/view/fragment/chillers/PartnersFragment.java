package com.e510.chill.view.fragment.chillers;

import android.view.Menu;
import android.view.MenuInflater;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.utils.Constants;
import com.e510.libutils.utils.VXArrayList;

/**
 * Same screen as ChillersFragment, over the partners list with the SEX_PARTNER tipo.
 */
public class PartnersFragment extends ChillersFragment {

    public static PartnersFragment newInstance() {
        PartnersFragment fragment = new PartnersFragment();
        return fragment;
    }

    @Override
    public int getTitleId() {
        return R.string.partners;
    }

    public VXArrayList getItems() {
        return ChillApplication.INSTANCE.partners;
    }

    @Override
    public int getTipo() {
        return Constants.SEX_PARTNER;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean isClub() {
        return true;
    }

    @Override
    public boolean showFilter() {
        return true;
    }
}
