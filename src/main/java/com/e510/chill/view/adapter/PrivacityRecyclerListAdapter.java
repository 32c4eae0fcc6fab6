/*
 * Binds a list of Option entries to rows that each show a title and, when it is not empty, a
 * description. Rows are made from row_options in onCreateViewHolder and filled in
 * onBindViewHolder. Taps on a row go to the OnClickItem callback with that row's Option. The
 * callback is read at tap time, so setOnClickItem works before or after rows are bound.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.Option;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.utils.VXArrayList;

public class PrivacityRecyclerListAdapter extends RecyclerView.Adapter<PrivacityRecyclerListAdapter.OptionRecyclerListAdapterViewHolder> {

    private static final String EMPTY = "";
    /**
     * Holds Option items, read by position and cast in onBindViewHolder; getItemCount takes its
     * size directly.
     */
    private VXArrayList options;
    private Context context;
    private OnClickItem onClickItem;

    public PrivacityRecyclerListAdapter(Context context, VXArrayList options) {
        this.options = options;
        this.context = context;
    }

    /**
     * Only swaps the list reference; rows on screen change only when the RecyclerView is next told
     * to rebind.
     */
    public void setOptions(VXArrayList options) {
        this.options = options;
    }

    @Override
    public OptionRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_options, parent, false);
        return new OptionRecyclerListAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionRecyclerListAdapterViewHolder holder, int position) {
        Option option = (Option) options.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, context);

        holder.title.setText(option.getTitle());
        // Both branches set visibility because a recycled holder may still have its description
        // hidden from an earlier row.
        if(option.getDescription().equals(EMPTY)){
            holder.description.setVisibility(View.GONE);
        }else{
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(option.getDescription());
        }

        // The listener is set again on every bind so that a reused holder reports the Option now
        // at this position, not the one it showed before.
        onClickRoW(holder.optionRow, option);
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Reads the onClickItem field when the tap happens, not when the listener is made, so a
     * callback set later is still used; with no callback, taps do nothing.
     */
    private void onClickRoW(View view, final Option option){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickItem != null){
                    onClickItem.onClick(view, option);
                }
            }
        });
    }

    /**
     * Caches the title, description and clickable row container found once per inflated
     * row_options view, so binding does no view lookups.
     */
    public static class OptionRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView title, description;
        private RelativeLayout optionRow;

        public OptionRecyclerListAdapterViewHolder(View itemView) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.title);
            this.description = (TextView) itemView.findViewById(R.id.description);
            this.optionRow = (RelativeLayout) itemView.findViewById(R.id.option_row);
        }
    }
}
