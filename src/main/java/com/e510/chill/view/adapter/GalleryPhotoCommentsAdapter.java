/*
 * Lists the comments on a gallery photo, one row each, showing the author's nick, how long ago it
 * was posted, the comment text and the author's avatar. Whether a row offers deletion depends on
 * three things: the global admin flag, a nick match against the profile in storage, and the
 * isCurrentUser flag fixed at construction. Taps are not handled here. They go back to the
 * fragment through onClickView with a view id and the comment, and deletion first needs the user
 * to confirm in an alert.
 */
package com.e510.chill.view.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuariosFotosComentarios;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.fragment.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GalleryPhotoCommentsAdapter extends RecyclerView.Adapter<GalleryPhotoCommentsAdapter.GalleryPhotoCommentsViewHolder> {

    private ArrayList<UsuariosFotosComentarios> items;

    private BaseFragment fragment;

    /**
     * Set only in the constructor. Even for an admin or the comment's author, the delete button
     * shows only when this is true.
     */
    private boolean isCurrentUser;

    public GalleryPhotoCommentsAdapter(BaseFragment fragment, ArrayList<UsuariosFotosComentarios> items, boolean isCurrentUser) {
        this.items = items;

        this.fragment = fragment;

        this.isCurrentUser = isCurrentUser;
    }

    @Override
    public GalleryPhotoCommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_valoration_text, parent, false);
        return new GalleryPhotoCommentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryPhotoCommentsViewHolder holder, int position) {

        final UsuariosFotosComentarios user = items.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, fragment.getContext());
        // The bold font is applied after the standard font for the whole row. Reversing the order
        // would overwrite the nick's bold face.
        FontUtils.setStandarTypeValueText(holder.nick, fragment.getContext(), "VAGRounded-Bold.otf");

        holder.nick.setText(user.nick);
        holder.time.setText(DateUtils.getTimeElapsed(fragment.getContext(), user.fecha));
        holder.desc.setText(user.comentario);

        // The avatar URL is the avatar base URL followed by the comment's thumbnail name.
        ImageUtils.loadImg(this.fragment.getContext(), holder.userImg, Constants.getInstance().API_AWS_URL_AVATAR + user.getThumbnail());

        // The delete button, report label and divider are reset to hidden on every bind because
        // holders are recycled. The report label is never shown again.
        holder.deleteButton.setVisibility(View.GONE);
        holder.report.setVisibility(View.GONE);

        holder.line.setVisibility(View.GONE);

        // The profile is read from storage on every bind. The null checks on the comment's nick,
        // the profile and its nick let a missing value count as "not the author" instead of
        // throwing. The nick comparison is exact and case-sensitive.
        Chiller profile = CAStorage.getProfile();
        if (ChillApplication.INSTANCE.isAdmin || (user.nick != null && profile != null && profile.nick != null && user.nick.equals(profile.nick))) {

            holder.line.setVisibility(View.VISIBLE);

            holder.deleteButton.setVisibility(this.isCurrentUser ? View.VISIBLE : View.GONE);

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button passes the comment to the fragment under the delete
                    // button's id. The negative listener is empty, so cancelling only closes the
                    // dialog.
                    fragment.showAlert(fragment.getString(R.string.app_name),
                            fragment.getString(R.string.alert_delete_comment_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fragment.onClickView(R.id.deleteValorationButton, user);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
            });
        }

        // Tapping the avatar always sends the comment to the fragment under the user_img id,
        // whatever the delete rules say.
        holder.userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClickView(R.id.user_img, user);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class GalleryPhotoCommentsViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView userImg;
        private TextView nick;
        private TextView time;
        private TextView desc;
        private TextView report;
        private View line;
        private ImageView deleteButton;

        public GalleryPhotoCommentsViewHolder(View itemView) {
            super(itemView);
            userImg = (CircleImageView) itemView.findViewById(R.id.img);
            nick = (TextView) itemView.findViewById(R.id.txtTitle);
            time = (TextView) itemView.findViewById(R.id.txtTime);
            desc = (TextView) itemView.findViewById(R.id.txtDesc);
            report = (TextView) itemView.findViewById(R.id.txtReport);
            line = (View) itemView.findViewById(R.id.line);
            deleteButton = (ImageView) itemView.findViewById(R.id.deleteValorationButton);
        }
    }
}
