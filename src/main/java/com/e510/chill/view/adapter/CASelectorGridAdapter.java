/*
 * Fills a grid with one text cell per feature string. The adapter keeps its own list, which the
 * constructor and setItems fill by copying the caller's strings, so later edits to the caller's
 * list do not reach the grid.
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
import com.e510.chill.utils.FontUtils;

import java.util.ArrayList;

public class CASelectorGridAdapter extends RecyclerView.Adapter<CASelectorGridAdapter.ViewHolder> {

    private static final int NUM_SQUARES_BY_ROW = 3;
    private LayoutInflater mInflater;
    private ArrayList<String> features;
    private Context context;

    public CASelectorGridAdapter(Context context, ArrayList<String> features) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // A copy rather than the caller's list is kept, and a null argument throws here from
        // addAll.
        this.features = new ArrayList<>();
        this.features.addAll(features);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_feature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String feature = features.get(position);

        // The standard font goes on the whole row before its text is set.
        FontUtils.setStandarTypeValueText(holder.itemView, context);

        holder.feature.setText(feature);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout square;
        private TextView feature;

        ViewHolder(View view) {
            super(view);
            square = (RelativeLayout) view.findViewById(R.id.rtSquare);
            feature = (TextView) view.findViewById(R.id.txtFeature);
        }
    }

    /**
     * Clears and refills the same internal list instance; this method sends no change notification
     * to the RecyclerView.
     */
    public void setItems(ArrayList<String> features) {
        this.features.clear();
        this.features.addAll(features);
    }

    @Override
    public int getItemCount() { return features.size(); }
}
