/*
 * Shows the valuations (ratings) of the Chill passed in through the arguments, using a star rating
 * view, a list and a text for an empty list. ValuationsPresenter is built in onCreateView with
 * this fragment and reaches the views and the Chill through the getters. VXEventResponse events
 * arrive over EventBus on the main thread and are forwarded to it. The fragment reports itself as
 * a second-level screen, sets the toolbar to the primary color and clears the options menu.
 */
package com.e510.chill.view.fragment.chills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.Chill;
import com.e510.chill.presenter.chills.ValuationsPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.custom.CAValoration;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ValuationsFragment extends CABaseFragment {
    private final static String TAG = LogUtil.makeLogTag(ValuationsFragment.class);

    // Intent vars
    private final static String CHILL_KEY = "chillKey";
    /**
     * A fixed prefix for the title, not taken from the Chill's data.
     */
    private final static String START_TITLE = "0";

    // Vars
    private ValuationsPresenter valuationsPresenter;
    private Chill chill;

    // UI
    private CAValoration valorationStars;
    private RecyclerView valorationsList;
    private TextView emptyListText;

    @Override
    public String getTitleNavigation() {
        // The title is START_TITLE, then Constants.SPACE, then the localized valorations label, so
        // it always starts with "0".
        return START_TITLE + Constants.SPACE + getString(R.string.valorations);
    }

    /**
     * These return null until onCreateView has found the views.
     */
    public TextView getEmptyListText() {
        return emptyListText;
    }

    public CAValoration getValorationStars() {
        return valorationStars;
    }

    public RecyclerView getValorationsList() {
        return valorationsList;
    }

    public Chill getChill() {
        return chill;
    }


    /**
     * Storing the Chill in the arguments lets it survive recreation through the empty constructor.
     */
    public static ValuationsFragment newInstance(Chill chill) {
        ValuationsFragment fragment = new ValuationsFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHILL_KEY, chill);
        fragment.setArguments(args);
        return fragment;
    }

    public ValuationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The title and the toolbar color are applied only when a listener is attached.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleNavigation());
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
        }
        if (getArguments() != null) {
            // The Chill stays null when no arguments were set.
            chill = getArguments().getParcelable(CHILL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_valuations, container, false);
        valorationStars = view.findViewById(R.id.valoration_stars);
        valorationsList = view.findViewById(R.id.valorations_list);
        emptyListText = view.findViewById(R.id.empty_list);

        FontUtils.setStandarTypeValueText(view, getContext());
        // The presenter is created only after all three views are set, so it can use the getters
        // right away.
        init();
        return view;
    }

    private void init() {
        valuationsPresenter = new ValuationsPresenter(this);
    }


    /*================================================================================================================
    ------------------------------------------------------------------------------------------------------------------
    ---------------------------------- Overrides -----------------------------------------------------------------------
    ------------------------------------------------------------------------------------------------------------------
    ================================================================================================================*/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears items left by earlier screens; this fragment adds no menu items of its own,
            // and any exception is only logged.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /** Method receive events by eventbus*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final VXEventResponse event) {
        // The event is passed to the presenter unchanged.
        valuationsPresenter.onMessageEvent(event);
    }

    @Override
    public boolean isSecondLevel() {
        // Marks this screen as second level for CABaseFragment.
        return true;
    }

    @Override
    public boolean needEventBus() {
        // Declares that EventBus is used, which onMessageEvent above depends on.
        return true;
    }
}
