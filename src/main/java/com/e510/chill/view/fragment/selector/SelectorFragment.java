/*
 * Shows a list of options on a full-screen layout and closes itself as soon as that layout is
 * touched. The values list arrives as a parcelable argument and is read back in onCreate.
 * onCreateView finds the list and parent layout, then init builds a SelectorPresenter with this
 * fragment and attaches the touch listener. The public getters expose the views, the values and
 * the click callback set through setOnClickItem.
 */
package com.e510.chill.view.fragment.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.presenter.selector.SelectorPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.VXArrayList;

public class SelectorFragment extends BaseFragment implements View.OnTouchListener{

    /**
     * Bundle key that newInstance writes the values under and onCreate reads them back from.
     */
    private static final String VALUES_KEY = "VALUES_KEY";


    private SelectorPresenter selectorPresenter;
    private VXArrayList values;

    /****VISTAS */
    private RecyclerView rvOptionList;


    private OnClickItem onClickItem;
    private RelativeLayout rlCaOptionSelectParent;


    public RecyclerView getRvOptionList() {
        return rvOptionList;
    }

    public RelativeLayout getRlCaOptionSelectParent() {
        return rlCaOptionSelectParent;
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public VXArrayList getValues() {
        return values;
    }

    public OnClickItem getOnClickItem() {
        return onClickItem;
    }


    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    /**
     * Keeping the values in the arguments Bundle rather than in a field lets onCreate read them
     * again if the system recreates the fragment.
     */
    public static SelectorFragment newInstance(VXArrayList values){
        SelectorFragment selectorFragment = new SelectorFragment();
        Bundle args = new Bundle();
        args.putParcelable(VALUES_KEY,values);
        selectorFragment.setArguments(args);
        return selectorFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set only when a listener is attached, using the resource returned by
        // getTitleId.
        if(mListener != null){
            mListener.setTitleNavigationBar(getTitleId());
        }

        if (getArguments() != null) {
            this.values = getArguments().getParcelable(VALUES_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ca_option_selector,container,false);

        rvOptionList = rootView.findViewById(R.id.option_list);
        rlCaOptionSelectParent = rootView.findViewById(R.id.ca_option_select_parent);

        FontUtils.setStandarTypeValueText(rootView, getContext());

        // init must run after both findViewById calls, because it attaches the touch listener to
        // rlCaOptionSelectParent.
        init();

        return rootView;
    }

    private void init() {
        this.selectorPresenter = new SelectorPresenter(this);
        this.rlCaOptionSelectParent.setOnTouchListener(this);

    }

    /**
     * Any touch on the parent layout, including the first down event, closes the selector.
     * Returning false leaves the event unconsumed, so the view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        closeThis();
        return false;
    }
}
