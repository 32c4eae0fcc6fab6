/*
 * Shows selectable options, one text row each, and reports the tapped option through an
 * OnClickItem callback. The list is kept as given and can be swapped with setOptionsList, which
 * redraws every row, and a null list yields no rows.
 */
package com.e510.chill.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.SelectOption;
import com.e510.libutils.utils.VXArrayList;

public class CAOptionSelectorRecycleAdapter extends RecyclerView.Adapter<CAOptionSelectorRecycleAdapter.OptionListRecyclerListAdapterViewHolder> {

    /**
     * Holds raw elements, and each one is cast to SelectOption when bound, so any other element
     * type fails at bind time with a ClassCastException.
     */
    private VXArrayList optionsList;
    private OnClickItem onClickItem;

    public CAOptionSelectorRecycleAdapter(VXArrayList optionsList) {
        this.optionsList = optionsList;
    }


    public void setOptionsList(VXArrayList optionsList) {
        this.optionsList = optionsList;
        notifyDataSetChanged();
    }

    @Override
    public OptionListRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_select_option, parent, false);

        OptionListRecyclerListAdapterViewHolder mViewHolder = new OptionListRecyclerListAdapterViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(OptionListRecyclerListAdapterViewHolder holder, int position) {
        SelectOption selectOption = (SelectOption) optionsList.get(position);

        holder.txtRowOption.setText(selectOption.descrip);

        // Rebinding replaces the listener so that a recycled row reports the option now shown in
        // it.
        setOnItemClick(holder.txtRowOption, selectOption);

    }

    private void setOnItemClick(View view, SelectOption selectOption){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is looked up at click time, and with none set the tap is ignored.
                if(onClickItem != null){
                    onClickItem.onClick(view, selectOption);
                }
            }
        });
    }

    public void setOnClickItem(OnClickItem onClickItem){
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount(){
        // Guards against a null list passed to the constructor or to setOptionsList.
        if(optionsList != null) {
            return optionsList.size();
        }

        return 0;
    }

    public static class OptionListRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView txtRowOption;

        public OptionListRecyclerListAdapterViewHolder(View itemView) {
            super(itemView);
            txtRowOption = itemView.findViewById(R.id.txt_row_option);
        }
    }
}
