/*
 * Lists the users who liked a photo, one row per UsuarioLike with a nick and a round avatar. The
 * avatar URL is the configured avatar base URL with the user's thumbnail appended. Tapping the
 * avatar hands the user to the owning fragment through onClickView with R.id.user_img. The adapter
 * keeps the caller's list by reference, so the caller must notify it after changing that list.
 */
package com.e510.chill.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.UsuarioLike;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.fragment.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PhotoLikesAdapter extends RecyclerView.Adapter<PhotoLikesAdapter.PhotoLikeViewHolder> {
    private ArrayList<UsuarioLike> items;
    /**
     * Supplies the context for fonts and image loading and receives avatar taps. It must be
     * attached while rows bind, because getContext is read on every bind.
     */
    private BaseFragment fragment;
    private boolean isCurrentUser;

    public PhotoLikesAdapter(BaseFragment fragment, ArrayList<UsuarioLike> items) {
        this.items = items;
        this.fragment = fragment;
    }

    public static class PhotoLikeViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userImg;
        private TextView nick;

        public PhotoLikeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.userImg = (CircleImageView) itemView.findViewById(R.id.img);
            this.nick = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }

    @NonNull
    @Override
    public PhotoLikeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photo_like, parent, false);
        PhotoLikeViewHolder adapterViewHolder = new PhotoLikeViewHolder(view);
        return adapterViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoLikeViewHolder holder, int position) {
        UsuarioLike user = items.get(position);

        // The standard font is applied to the whole row first, and the nick is then overridden
        // with the bold font. Reversing the two calls would lose the bold.
        FontUtils.setStandarTypeValueText(holder.itemView, fragment.getContext());
        FontUtils.setStandarTypeValueText(holder.nick, fragment.getContext(), "VAGRounded-Bold.otf");
        holder.nick.setText(user.nick);
        // For example, with an avatar base of ".../avatar/" and a thumbnail of "u1.jpg", the URL
        // is ".../avatar/u1.jpg".
        ImageUtils.loadImg(fragment.getContext(), holder.userImg, Constants.getInstance().API_AWS_URL_AVATAR + user.getThumbnail());
        // The listener is set again on every bind, so a recycled holder reports its current user
        // and not the one it showed before.
        holder.userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClickView(R.id.user_img, user);
            }
        });
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
