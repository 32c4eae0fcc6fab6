/*
 * Shows the chill filter screen. onCreateView inflates the filter layout, binds a scroll view, two
 * title texts, an ordering spinner and two feature selectors into fields, and only then builds a
 * ChillsFilterPresenter around this fragment. Public getters and setters expose those views to any
 * code that holds the fragment. Menu selections and VXEventResponse messages from the event bus
 * are passed to the presenter.
 */
package com.e510.chill.view.fragment.chills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.presenter.chills.ChillsFilterPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.custom.CASelectorFeatures;
import com.e510.chill.view.custom.CASpinner;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillsFilterFragment extends CABaseFragment {
    private static final String TAG = LogUtil.makeLogTag(ChillsFilterFragment.class);

    /**
     * Each view field stays null until onCreateView binds it from the layout; the setters can
     * later replace the bound instance.
     */
    private ScrollView scrollView;
    private TextView txtHotTimeTitle;
    private TextView txtPartyTitle;
    private CASpinner spOrdering;
    private CASelectorFeatures caSelectorHotTime;
    private CASelectorFeatures caSelectorParty;

    private ChillsFilterPresenter chillsFilterPresenter;

    public ScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public TextView getTxtHotTimeTitle() {
        return txtHotTimeTitle;
    }

    public void setTxtHotTimeTitle(TextView txtHotTimeTitle) {
        this.txtHotTimeTitle = txtHotTimeTitle;
    }

    public TextView getTxtPartyTitle() {
        return txtPartyTitle;
    }

    public void setTxtPartyTitle(TextView txtPartyTitle) {
        this.txtPartyTitle = txtPartyTitle;
    }

    public CASpinner getSpOrdering() {
        return spOrdering;
    }

    public void setSpOrdering(CASpinner spOrdering) {
        this.spOrdering = spOrdering;
    }

    public CASelectorFeatures getCaSelectorHotTime() {
        return caSelectorHotTime;
    }

    public void setCaSelectorHotTime(CASelectorFeatures caSelectorHotTime) {
        this.caSelectorHotTime = caSelectorHotTime;
    }

    public CASelectorFeatures getCaSelectorParty() {
        return caSelectorParty;
    }

    public void setCaSelectorParty(CASelectorFeatures caSelectorParty) {
        this.caSelectorParty = caSelectorParty;
    }

    /**
     * Returns the R.string.empty resource id, which onCreate passes to the listener as the
     * navigation bar title.
     */
    @Override
    public int getTitleId() {
        return  R.string.empty;
    }

    public static ChillsFilterFragment newInstance() {
        return new ChillsFilterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment. The title is only pushed when the base class
        // has a listener set.
        this.setHasOptionsMenu(true);
        if (mListener != null)
            mListener.setTitleNavigationBar(getTitleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_chill_filter, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        txtHotTimeTitle = (TextView) view.findViewById(R.id.txtHotTimeTitle);
        txtPartyTitle = (TextView) view.findViewById(R.id.txtPartyTitle);
        spOrdering = (CASpinner) view.findViewById(R.id.spOrdering);
        caSelectorHotTime = (CASelectorFeatures) view.findViewById(R.id.caSelectorHotTime);
        caSelectorParty = (CASelectorFeatures) view.findViewById(R.id.caSelectorParty);

        // Fonts are applied and the presenter is built only after every field is bound, so the
        // presenter is created while the views already exist.
        this.setFonts(view);
        this.init();

        return view;
    }

    private void setFonts(View view){
        // FontUtils applies the named font file to the text inside this view tree.
        FontUtils.setStandarTypeValueText(view, this.getContext(), "VAGRounded-Black.otf");
    }

    private void init(){
        // Runs on every onCreateView, so a recreated view gets a new presenter bound to this
        // fragment.
        chillsFilterPresenter = new ChillsFilterPresenter(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing first drops items that other fragments or the activity added, so only the
            // filter menu shows. Any exception is logged and swallowed rather than crashing menu
            // creation.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_chillers_filter, menu);
        } catch(Exception ex ) {
            LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The null check covers a selection that arrives before onCreateView has run init.
        if(chillsFilterPresenter != null)
            chillsFilterPresenter.doWhenMenuOptionSelect(item);

        return super.onContextItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse messageEvent){
        chillsFilterPresenter.onMessageEvent(messageEvent);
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
