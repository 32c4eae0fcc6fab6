/*
 * Shows a feed of user photos that can be filtered by nick. setPhotocallItems copies the source
 * into allItems, and reloadData filters allItems by queryString into items, which is the only list
 * the RecyclerView reads. Each row shows nick, premium badge, elapsed time, photo, like and
 * comment counts. Taps on six of its views all forward the photo to one OnClickItem. The
 * more-options button appears only on photos whose nick matches the stored profile's nick.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

public class PhotocallRecyclerListAdapter extends RecyclerView.Adapter<PhotocallRecyclerListAdapter.PhotocallRecyclerListAdapterViewHolder> {
    private static final String TAG = "PhotocallRecyclerListAdapter";

    private Context context;
    private OnClickItem onClickItem;
    /**
     * The filtered subset currently displayed; getItemCount and binding read only this list.
     */
    private ArrayList<UsuarioFotos> items;
    /**
     * The full unfiltered set, refilled only by setPhotocallItems.
     */
    private ArrayList<UsuarioFotos> allItems;
    private String queryString;

    public PhotocallRecyclerListAdapter(Context context) {
        this.context = context;
        allItems = new ArrayList<>();
        this.items = new ArrayList<>();
    }

    /**
     * A null argument is ignored and the current items stay. Otherwise the copy keeps allItems
     * separate from the caller's list, and the active query is reapplied.
     */
    public void setPhotocallItems(VXArrayList photocall) {
        if (photocall != null) {
            ArrayList<UsuarioFotos> photocalls = new ArrayList<>();

            for (int i = 0; i < photocall.size(); i++) {
                // Each element of the source list must be a UsuarioFotos, or this cast throws.
                photocalls.add((UsuarioFotos) photocall.get(i));
            }

            allItems.clear();
            allItems.addAll(photocalls);

            reloadData();
        }
    }

    @NonNull
    @Override
    public PhotocallRecyclerListAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_photocall, parent, false);
        PhotocallRecyclerListAdapterViewHolder adapterViewHolder = new PhotocallRecyclerListAdapterViewHolder(view);

        // The bold font is set once at creation, because the title view keeps it through
        // recycling.
        FontUtils.setStandarTypeValueText(adapterViewHolder.titleTextView, context, "VAGRounded-Bold.otf");
        return adapterViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotocallRecyclerListAdapterViewHolder holder, int position) {
        UsuarioFotos usuarioFoto = this.items.get(position);

        holder.titleTextView.setText(usuarioFoto.nick);
        // The badge shows only when the photo is premium and the swinger variant of the app is not
        // running; in that variant it is always hidden.
        holder.premiumImageView.setVisibility(usuarioFoto.isPremium() && !ChillApplication.isSwingerApp() ? View.VISIBLE : View.GONE);
        // fecha is a Long and is unboxed here, so a null date throws.
        holder.dateTextView.setText(DateUtils.getTimeElapsed(context, usuarioFoto.fecha.longValue()));

        CAStorage.getProfile();
        String url = usuarioFoto.foto;
        ImageUtils.loadImg(context, holder.imageView, Constants.getInstance().API_AWS_URL_GALLERY + url, false);
        holder.likeTextView.setText(String.valueOf(usuarioFoto.likes));
        // Only isLike == 1 gives the red heart; 0 or any other value gives gray.
        holder.likeImageView.setImageDrawable(getDrawableImg(usuarioFoto.isLike));

        holder.commentsTextView.setText(String.valueOf(usuarioFoto.comentarios));

        // Listeners are set again on each bind so a recycled holder reports the photo it now
        // shows. The like area and the like icon both report the same photo, and the caller tells
        // them apart by the view passed back.
        onClickItem(holder.likeRelativeLayout, usuarioFoto);
        onClickItem(holder.likeImageView, usuarioFoto);
        onClickItem(holder.commentsRelativeLayout, usuarioFoto);
        onClickItem(holder.imageView, usuarioFoto);
        onClickItem(holder.titleTextView, usuarioFoto);
        onClickItem(holder.btnMoreOptions, usuarioFoto);

        // Solo se muestran las opciones en sus propias fotos
        if (isMyPhoto(usuarioFoto)) {
            holder.btnMoreOptions.setVisibility(View.VISIBLE);
        } else {
            holder.btnMoreOptions.setVisibility(View.GONE);
        }
    }

    private Drawable getDrawableImg(int like) {
        if (like == 1) {
            return ImageUtils.getDrawable(context, R.drawable.ic_heart_red);
        }

        return ImageUtils.getDrawable(context, R.drawable.ic_heart_gray);
    }

    private void onClickItem(View view, UsuarioFotos data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItem != null) {
                    onClickItem.onClick(v, data);
                }
            }
        });
    }

    /**
     * Returns the live list itself, so changes made by a caller affect later filtering.
     */
    public ArrayList<UsuarioFotos> getAllItems() {
        return this.allItems;
    }

    /**
     * An empty or null query shows everything. The query is kept and is applied again whenever
     * setPhotocallItems reloads.
     */
    public void applyQueryFilter(String queryString) {
        this.queryString = queryString;
        reloadData();
    }

    private void reloadData() {
        ArrayList list = new ArrayList();

        for (UsuarioFotos item : allItems) {
            // The empty check uses the untrimmed query. A query of only spaces therefore reaches
            // the contains branch, trims to "", and matches every nick.
            if (queryString == null || queryString.equals("")) {
                list.add(item);
            } else {
                // The match is a case-insensitive substring test. For example, the query " ana "
                // becomes "ANA", and the nick "Mariana" becomes "MARIANA", which contains it, so
                // that photo is kept.
                if (item.nick.toUpperCase().contains(queryString.trim().toUpperCase())) {
                    list.add(item);
                }
            }
        }

        // items is cleared and refilled in place instead of being reassigned, so the list the
        // adapter reads stays the same object.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Shows all items again but leaves queryString set, so the next setPhotocallItems filters by
     * the old query once more.
     */
    public void cleanQueryFilter() {
        this.items.clear();
        this.items.addAll(this.allItems);
        this.notifyDataSetChanged();
    }

    /**
     * Ownership is decided by nick equality with the stored profile. With no profile, or a null
     * nick on either side, the photo counts as not owned.
     */
    private boolean isMyPhoto(UsuarioFotos usuarioFoto) {
        Chiller profile = CAStorage.getProfile();

        if (usuarioFoto != null && profile != null && usuarioFoto.nick != null && profile.nick != null && usuarioFoto.nick.equals(profile.nick)) {
            return true;
        }

        return false;
    }

    /**
     * Redraws every row; position is not used.
     */
    public void switchLike(int position) {
        notifyDataSetChanged();
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static class PhotocallRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private ImageView premiumImageView;
        private TextView dateTextView;

        private ImageView imageView;

        private RelativeLayout likeRelativeLayout;
        private ImageView likeImageView;
        private TextView likeTextView;

        private ImageButton btnMoreOptions;

        private RelativeLayout commentsRelativeLayout;
        private ImageView commentsImageView;
        private TextView commentsTextView;

        public PhotocallRecyclerListAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            this.titleTextView = itemView.findViewById(R.id.titleTextView);
            this.premiumImageView = itemView.findViewById(R.id.premiumImageView);
            this.dateTextView = itemView.findViewById(R.id.dateTextView);

            this.imageView = itemView.findViewById(R.id.imageView);

            this.likeRelativeLayout = itemView.findViewById(R.id.likeRelativeLayout);
            this.likeImageView = itemView.findViewById(R.id.likeImageView);
            this.likeTextView = itemView.findViewById(R.id.likeTextView);

            this.btnMoreOptions = (ImageButton) itemView.findViewById(R.id.more_menu);

            this.commentsRelativeLayout = itemView.findViewById(R.id.commentsRelativeLayout);
            this.commentsImageView = itemView.findViewById(R.id.commentsImageView);
            this.commentsTextView = itemView.findViewById(R.id.commentsTextView);
        }
    }
}
