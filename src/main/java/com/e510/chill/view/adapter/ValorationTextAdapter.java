/*
 * Shows text comments left by users, with nick, elapsed time, comment text and avatar, in a
 * RecyclerView. Each row sends taps on report, delete and avatar back to the owning BaseFragment
 * through onClickView, with an id saying which action it was and the UsuariosComentario. The
 * fragment also gives the Context for fonts, dates and image loading, so the adapter should only
 * bind while the fragment is attached. isCurrentUser is fixed at construction and decides, with
 * the app-wide admin flag, whether delete is offered.
 */
package com.e510.chill.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.UsuariosComentario;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.fragment.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ValorationTextAdapter extends RecyclerView.Adapter<ValorationTextAdapter.ValorationTextViewHolder> {

    private ArrayList<UsuariosComentario> items;
    private BaseFragment fragment;
    /**
     * True when the comments belong to the current user; set once at construction and used only to
     * show the delete button.
     */
    private boolean isCurrentUser;

    public ValorationTextAdapter(BaseFragment fragment, ArrayList<UsuariosComentario> items, boolean isCurrentUser) {
        this.items = items;
        this.fragment = fragment;
        this.isCurrentUser = isCurrentUser;
    }

    @Override
    public ValorationTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_valoration_text, parent, false);
        return new ValorationTextViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ValorationTextViewHolder holder, int position) {
        final UsuariosComentario user = items.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, fragment.getContext());

        // The bold font is set on the nick after the whole-row call, so the nick ends with the
        // bold face.
        FontUtils.setStandarTypeValueText(holder.nick, fragment.getContext(), "VAGRounded-Bold.otf");
        holder.nick.setText(user.nick);
        // fecha is unboxed to a long and turned into relative-time text by
        // DateUtils.getTimeElapsed.
        holder.time.setText(DateUtils.getTimeElapsed(fragment.getContext(), user.fecha.longValue()));
        holder.desc.setText(user.valor);

        // The avatar URL is the configured avatar base URL with the commenter's thumbnail
        // appended.
        ImageUtils.loadImg(fragment.getContext(), holder.userImg, Constants.getInstance().API_AWS_URL_AVATAR+user.getThumbnail());

        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do not run the action here; the fragment gets R.id.txtReport and the
                // comment and decides what to do.
                fragment.onClickView(R.id.txtReport, user);
            }
        });

        // Delete shows when the list is the current user's or the app-wide admin flag is set, and
        // is GONE otherwise, which also resets recycled rows.
        holder.deleteButton.setVisibility((isCurrentUser || ChillApplication.INSTANCE.isAdmin) ? View.VISIBLE : View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.onClickView(R.id.deleteValorationButton, user);
            }
        });

        holder.userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id passed is R.id.user_img even though the avatar view was found by
                // R.id.img; the fragment matches on the id passed here, not on the view's own id.
                fragment.onClickView(R.id.user_img, user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ValorationTextViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userImg;
        private TextView nick, time, desc, report;
        private ImageView deleteButton;

        public ValorationTextViewHolder(View itemView) {
            super(itemView);

            userImg = (CircleImageView) itemView.findViewById(R.id.img);
            nick = (TextView) itemView.findViewById(R.id.txtTitle);
            time = (TextView) itemView.findViewById(R.id.txtTime);
            desc = (TextView) itemView.findViewById(R.id.txtDesc);
            report = (TextView) itemView.findViewById(R.id.txtReport);
            this.deleteButton = (ImageView) itemView.findViewById(R.id.deleteValorationButton);
        }
    }
}
