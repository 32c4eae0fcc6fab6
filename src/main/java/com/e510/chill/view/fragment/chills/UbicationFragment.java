/*
 * Lets the user pick a location (ubication) for the Chill passed in through the arguments, on a
 * screen with a MapView, a search results list and an accept button. UbicationPresenter is built
 * in onCreateView with this fragment, after the views are found, and gets the views and the Chill
 * through the public getters. Each lifecycle callback is forwarded to the MapView, because it only
 * works when its host does this. EventBus events are passed on to the presenter on the main
 * thread. The activity's floating toolbar button is hidden in onCreate and shown again in
 * onDestroy.
 */
package com.e510.chill.view.fragment.chills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.Chill;
import com.e510.chill.presenter.chills.UbicationPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.google.android.gms.maps.MapView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UbicationFragment extends BaseFragment {
    private final static String TAG = LogUtil.makeLogTag(UbicationFragment.class);

    // Intent vars
    private final static String CHILL_KEY = "CHILL_KEY";

    // UI
    private MapView map;
    private RecyclerView listSearch;
    private Button btnAcceptUbication;

    // Vars
    private Chill chill;
    private UbicationPresenter ubicationPresenter;
    private MainActivity mainActivity;

    /**
     * The listener gets this title resource in onCreate.
     */
    @Override
    public int getTitleId() {
        return R.string.ubication;
    }

    /**
     * Accessors for the views and the Chill; the views are null before onCreateView, and getMap
     * returns null again after onDestroyView.
     */
    public Button getBtnAcceptUbication() {
        return btnAcceptUbication;
    }

    public Chill getChill() {
        return chill;
    }

    public RecyclerView getListSearch() {
        return listSearch;
    }

    public MapView getMap() {
        return map;
    }


    /**
     * The Chill goes into the arguments Bundle, not a field, so it is still there when the
     * framework recreates the fragment through the empty constructor.
     */
    public static UbicationFragment newInstance(Chill chill) {
        UbicationFragment fragment = new UbicationFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHILL_KEY, chill);
        fragment.setArguments(args);
        return fragment;
    }

    public UbicationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu below would never be called.
        setHasOptionsMenu(true);
        // The title is set only when a listener is attached; otherwise this step is skipped.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
        if (getArguments() != null) {
            chill = getArguments().getParcelable(CHILL_KEY);
        }
        // The cast requires a MainActivity host, and the reference is kept so onDestroy can show
        // the button again after it is hidden here.
        mainActivity = (MainActivity) getActivity();
        mainActivity.getMainActivityPresenter().hideFloatingToolbarButton();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ubication, container, false);
        map = view.findViewById(R.id.map);
        listSearch = view.findViewById(R.id.list_search);
        btnAcceptUbication = view.findViewById(R.id.accept_ubication);

        FontUtils.setStandarTypeValueText(view, getContext());
        // MapView needs onCreate with the saved state before the start, resume and other callbacks
        // forwarded below.
        map.onCreate(savedInstanceState);
        // The presenter is built after the views are found, so its getter calls already see them.
        init();
        return view;
    }

    private void init() {
        ubicationPresenter = new UbicationPresenter(this);
    }
    
    /*================================================================================================================
    ------------------------------------------------------------------------------------------------------------------
    ---------------------------------- Overrides -----------------------------------------------------------------------
    ------------------------------------------------------------------------------------------------------------------
    ================================================================================================================*/

    @Override
    public void onResume() {
        if(map != null){
            map.onResume();
        }
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(map != null){
            map.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(map != null){
            map.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed with the view and set to null, so later calls such as
        // onSaveInstanceState or onLowMemory skip it through their null checks.
        if(map != null){
            map.onDestroy();
            map = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows again the button that onCreate hid.
        mainActivity.getMainActivityPresenter().showFloatingToolbarButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(map != null){
            map.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(map != null){
            map.onPause();
        }
    }

    @Override
    public void onStop() {
        if(map != null){
            map.onStop();
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing first leaves only the menu_search items, with no items left over from an
            // earlier screen.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_search, menu);

            // This needs ubicationPresenter from onCreateView; any exception here is logged, and
            // the menu then keeps whatever was added before it.
            ubicationPresenter.configureSearchView(menu);


        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }


    /** Method receive void events by eventbus*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventCode event) {
        // EventBus picks between the two overloads by the type of the posted event, and both pass
        // it on to the presenter unchanged.
        ubicationPresenter.onMessageEvent(event);
    }

    /** Method receive events by eventbus*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final VXEventResponse event) {
        ubicationPresenter.onMessageEvent(event);
    }

    @Override
    public boolean needEventBus() {
        // Tells BaseFragment that this fragment uses EventBus; the @Subscribe methods only get
        // events while the fragment is registered.
        return true;
    }
}
