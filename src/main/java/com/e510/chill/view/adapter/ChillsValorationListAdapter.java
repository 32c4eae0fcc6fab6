/*
 * Lists ratings as rows, each with the rater's avatar, name, the time elapsed since the rating and
 * a star widget showing its value. Rows come from a VXArrayList of ChillRating items, which
 * setChillsRating replaces. Tapping an avatar passes that row's ChillRating to the listener set
 * with setOnClickItem.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.ChillRating;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.custom.CAValoration;
import com.e510.libutils.utils.VXArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChillsValorationListAdapter extends RecyclerView.Adapter<ChillsValorationListAdapter.ValuationRecyclerListAdapterViewHolder>{

    /**
     * May be null, in which case getItemCount reports zero rows and no binding happens.
     */
    private VXArrayList chillsRatingList;
    private View.OnClickListener onGuestClickItem;
    private Context context;
    private OnClickItem onClickItem;

    public ChillsValorationListAdapter(final Context context, VXArrayList valorationList){
        this.chillsRatingList = valorationList;
        this.context = context;
    }

    @NonNull
    @Override
    public ValuationRecyclerListAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_valoration, parent, false);
        return new ValuationRecyclerListAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ValuationRecyclerListAdapterViewHolder holder, int position) {

        ChillRating chillRating = (ChillRating) this.chillsRatingList.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, this.context);
        ImageUtils.loadImg(context, holder.valorationImg, Constants.getInstance().API_AWS_URL_AVATAR + chillRating.getThumbnail());
        holder.nick.setText(chillRating.nombre);
        // fecha is turned into relative text by DateUtils.getTimeElapsed rather than shown as a
        // date.
        holder.postedDate.setText(DateUtils.getTimeElapsed(context, chillRating.fecha));

        // The stars show valor and are disabled on every bind, because a recycled row's widget
        // keeps whatever enabled state it had before.
        holder.caValoration.setValorationValue(chillRating.valor);
        holder.caValoration.setEnabled(false);

        // Only the avatar is clickable. The listener is read at tap time, so taps before
        // setOnClickItem is called do nothing.
        holder.valorationImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(onClickItem != null){
                    onClickItem.onClick(holder.valorationImg, chillRating);
                }
            }
        });
    }

    /**
     * Replacing the list refreshes every row; a null list shows no rows.
     */
    public void setChillsRating(VXArrayList ratings){
        this.chillsRatingList = ratings;
        this.notifyDataSetChanged();
    }

    public void setOnClickItem(OnClickItem onClickItem){
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {

        if(chillsRatingList != null){
            return chillsRatingList.size();
        }
        return 0;
    }

    /**
     * Static, so holders keep no reference to the adapter. Each row's views are looked up once,
     * here.
     */
    public static class ValuationRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView postedDate;
        private TextView nick;
        private CircleImageView valorationImg;
        private CAValoration caValoration;

        public ValuationRecyclerListAdapterViewHolder( View view) {
            super(view);

            this.valorationImg = view.findViewById(R.id.valoration_img);
            this.caValoration = view.findViewById(R.id.valoration_stars);
            this.nick = view.findViewById(R.id.valoration_nick);
            this.postedDate = view.findViewById(R.id.valoration_posted_date);
        }
    }
}
