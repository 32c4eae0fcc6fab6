/*
 * Shows visited profiles: nick, time elapsed since the visit, avatar and a premium badge.
 * setOptions replaces the list and notifies the RecyclerView, which then calls onBindViewHolder
 * for each row shown. Only the avatar image takes taps, which pass the row's
 * UsuarioPrefilVisitados to the OnClickItem callback. The list starts empty, so the adapter shows
 * zero rows until setOptions is called.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.UsuarioPrefilVisitados;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.utils.VXArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileHistoryRecyclerListAdapter extends RecyclerView.Adapter<ProfileHistoryRecyclerListAdapter.ProfileHistoryRecyclerListAdapterViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before any data arrives.
     */
    private VXArrayList items = new VXArrayList();
    private Context context;
    private OnClickItem onClickItem;

    public ProfileHistoryRecyclerListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ProfileHistoryRecyclerListAdapter.ProfileHistoryRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_history, parent, false);
        return new ProfileHistoryRecyclerListAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProfileHistoryRecyclerListAdapterViewHolder holder, int position) {
        // The local is a UsuarioPrefilVisitados taken from the list and cast, despite its
        // adapter-like name.
        UsuarioPrefilVisitados profileHistoryRecyclerListAdapter = (UsuarioPrefilVisitados) items.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, context);

        holder.titleTextView.setText(profileHistoryRecyclerListAdapter.nick);
        // fecha is unboxed to a long and passed to DateUtils.getTimeElapsed, which forms the
        // relative-time text shown as the subtitle.
        holder.subtitleTextView.setText(DateUtils.getTimeElapsed(context, profileHistoryRecyclerListAdapter.fecha.longValue()));
        // The badge shows only when the profile is premium and the app is not the swinger variant;
        // otherwise it is set to GONE, which also clears a badge left on a recycled row.
        holder.isPremiumImageView.setVisibility((profileHistoryRecyclerListAdapter.isPremium() && !ChillApplication.isSwingerApp()) ? View.VISIBLE : View.GONE);
        // The avatar URL is the configured avatar base URL with the profile's thumbnail appended.
        ImageUtils.loadImg(context, holder.profileImage, Constants.getInstance().API_AWS_URL_AVATAR+profileHistoryRecyclerListAdapter.getThumbnail());

        // Only the avatar is clickable; the listener is set again on each bind so a recycled
        // holder reports its current profile.
        onClickItem(holder.profileImage, profileHistoryRecyclerListAdapter);
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    /**
     * The callback field is read when the tap happens, so a later setOnClickItem still takes
     * effect; taps are ignored while it is null.
     */
    private void onClickItem(View view, final UsuarioPrefilVisitados profile){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickItem != null){
                    onClickItem.onClick(view, profile);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from setOptions gives zero rows instead of failing.
        if(items != null){
            return items.size();
        }

        return 0;
    }

    /**
     * Replacing the list triggers a full rebind through notifyDataSetChanged, with no per-item
     * change animations.
     */
    public void setOptions(VXArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ProfileHistoryRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private TextView titleTextView;
        private TextView subtitleTextView;
        private ImageView isPremiumImageView;

        public ProfileHistoryRecyclerListAdapterViewHolder(View itemView) {
            super(itemView);

            this.titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            this.subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
            this.isPremiumImageView = (ImageView) itemView.findViewById(R.id.isPremiumImageView);
            this.profileImage = (CircleImageView) itemView.findViewById(R.id.profileImage);
        }
    }
}
