/*
 * Shows suggested names as rows of the row_tag_text layout and reports a tapped row's name through
 * OnClickFindItem. setList swaps the whole list and refreshes every row, so FinderText can pass a
 * fresh search result, or an empty list to hide all rows. Each bind sets a new click listener
 * capturing that position's string, so a recycled row reports the name it was last bound to.
 */
package com.e510.chill.view.custom.tagText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;

import java.util.ArrayList;
import java.util.List;

public class FinderTextRecyclerViewAdapter extends RecyclerView.Adapter<FinderTextRecyclerViewAdapter.MyViewHolder> {

    private List<String> list;
    private OnClickFindItem onClickFindItem;

    public FinderTextRecyclerViewAdapter(List<String> list, OnClickFindItem onClickFindItem) {
        this.list = list;
        this.onClickFindItem = onClickFindItem;

    }

    /**
     * Keeps a reference to the given list, so changes made to it later appear only after another
     * notify.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtFindText;
        private RelativeLayout row;
        public MyViewHolder(View view) {
            super(view);
            row = view.findViewById(R.id.row);
            txtFindText = view.findViewById(R.id.find_text);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tag_text, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final String object = list.get(position);
        holder.txtFindText.setText(object);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null callback leaves rows inert instead of throwing.
                if (onClickFindItem != null)
                    onClickFindItem.OnClick(object);
            }
        });
    }

    @Override
    public int getItemCount() {
       return list.size();
    }
}
