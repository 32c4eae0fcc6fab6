/*
 * A list of options shown in a RecyclerView that starts hidden and becomes visible through show.
 * Callers load options with addOptionValues, which hands the list to the adapter, and register an
 * OnClickItem. The adapter reports item clicks to this view, which passes them on to that
 * registered listener. Each constructor runs init, which finds the views and creates the adapter
 * before any other method can be called.
 */
package com.e510.chill.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.CAOptionSelectorRecycleAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.libutils.utils.VXArrayList;

/**
 * Clase CAOptionSelector
 *
 * @category View
 * @package com.e510.chill.view.custom
 */
public class CAOptionSelector extends RelativeLayout implements OnClickItem, View.OnClickListener{

    /**
     * Receives the item clicks passed on from the adapter; while it is null, clicks are dropped.
     */
    private OnClickItem onClickItem;
    private CAOptionSelectorRecycleAdapter caOptionSelectorRecycleAdapter;
    private RecyclerView rvOptionList;
    private RelativeLayout rlCaOptionSelectParent;
    /**
     * Kept by init because initRecyclerView builds its layout manager from it.
     */
    private Context context;
    public CAOptionSelector(Context context) {
        super(context);
        init(context);
    }

    public CAOptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CAOptionSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Metodo init
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ca_option_selector, this, true);
        this.rvOptionList = view.findViewById(R.id.option_list);
        this.rlCaOptionSelectParent = view.findViewById(R.id.ca_option_select_parent);

        /** set font */
        FontUtils.setStandarTypeValueText(view, context);

        // Must follow the findViewById lookups, since it uses rvOptionList.
        this.initRecyclerView();

        // Hidden from the start; show is the only method here that makes it visible.
        this.setVisibility(GONE);
    }

    private void initEvents(){
        this.rlCaOptionSelectParent.setOnClickListener(this);
    }
    /**
     * Metodo initRecyclerView
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvOptionList.setLayoutManager(linearLayoutManager);
        // Starts with an empty list so the RecyclerView has an adapter before any options arrive;
        // addOptionValues later replaces the list.
        caOptionSelectorRecycleAdapter = new CAOptionSelectorRecycleAdapter(new VXArrayList());
        rvOptionList.setAdapter(caOptionSelectorRecycleAdapter);
        // Registering this view instead of the outside listener means setOnClickItem can come at
        // any time, because the field is read only when a click happens.
        this.caOptionSelectorRecycleAdapter.setOnClickItem(this);
    }

    /**
     * Metodo addOptionValues
     *
     * @param oneMenuOptions
     */
    public void addOptionValues(VXArrayList oneMenuOptions) {
        // init sets the adapter in every constructor, so after construction this check passes.
        if (this.caOptionSelectorRecycleAdapter != null)
            this.caOptionSelectorRecycleAdapter.setOptionsList(oneMenuOptions);
    }

    /**
     * Metodo show
     */
    public void show() {
        this.setVisibility(VISIBLE);
    }

    /**
     * Metodo setOnClickItem
     *
     * @param onClickItem
     */
    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    /**
     * Metodo onClick
     *
     * @param view
     * @param object
     */
    @Override
    public void onClick(View view, Object object) {
        // Passes the adapter's view and item object through unchanged.
        if (onClickItem != null) onClickItem.onClick(view, object);
    }

    @Override
    public void onClick(View v) {

    }
}
