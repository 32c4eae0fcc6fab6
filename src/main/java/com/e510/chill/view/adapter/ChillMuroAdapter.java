/*
 * Renders comments on a wall, and each row shows the author's avatar, nick, premium badge, elapsed
 * time and text. Clicks are not handled here but are passed to the owning fragment through
 * onClickView, with a view id and the comment: one id for the avatar and one for the delete
 * button. The delete button appears only when the application marks the current user as admin.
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
import com.e510.chill.model.ChillMuroComment;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.fragment.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChillMuroAdapter extends RecyclerView.Adapter<ChillMuroAdapter.ChillMuroViewHolder> {

    /**
     * Rows are shown in list order; a position indexes this list directly, and the adapter never
     * copies it.
     */
    private ArrayList<ChillMuroComment> items;
    private BaseFragment fragment;

    public ChillMuroAdapter(BaseFragment baseFragment, ArrayList<ChillMuroComment> items) {
        this.items = items;
        this.fragment = baseFragment;
    }

    /**
     * Every row uses the same text-comment layout, and viewType is ignored.
     */
    @Override
    public ChillMuroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chill_muro_text, parent, false);

        ChillMuroViewHolder mViewHolder = new ChillMuroViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ChillMuroViewHolder holder, final int position) {
        final ChillMuroComment user = items.get(position);
        FontUtils.setStandarTypeValueText(holder.itemView, fragment.getContext());
        // This runs after the standard font is applied to the whole row, so the nick ends up in
        // the bold rounded face.
        FontUtils.setStandarTypeValueText(holder.nick, fragment.getContext(), "VAGRounded-Bold.otf");
        holder.nick.setText(user.nick);
        // The elapsed-time label is computed when the row is bound, and it changes only when the
        // row is bound again.
        holder.time.setText(DateUtils.getTimeElapsed(fragment.getContext(), user.fecha));
        holder.desc.setText(user.valor);

        ImageUtils.loadImg(fragment.getContext(), holder.userImg, Constants.getInstance().API_AWS_URL_AVATAR + user.foto);

        // The premium badge is hidden in the swinger flavour whatever the user's status; it is set
        // in both branches because holders are recycled.
        if(user.isPremium() && !ChillApplication.isSwingerApp()) {
            holder.imgPremium.setVisibility(View.VISIBLE);
        } else {
            holder.imgPremium.setVisibility(View.GONE);
        }

        // Visibility is set in both branches for recycled rows, and the listener is attached only
        // when the button is shown.
        if(!ChillApplication.INSTANCE.isAdmin){
            holder.deleteValorationButton.setVisibility(View.GONE);
        }else{
            holder.deleteValorationButton.setVisibility(View.VISIBLE);
            holder.deleteValorationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete button's id tells the fragment which action was tapped, and the
                    // comment goes along so it knows which one is meant.
                    fragment.onClickView(R.id.deleteValorationButton, user);
                }
            });
        }

        holder.userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar's id identifies this tap to the fragment.
                fragment.onClickView(R.id.img, user);
            }
        });


    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    public static class ChillMuroViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView userImg;
        private TextView nick;
        private ImageView imgPremium;
        private TextView time;
        private TextView desc;
        private ImageView deleteValorationButton;

        public ChillMuroViewHolder(View itemView) {
            super(itemView);

            userImg = itemView.findViewById(R.id.img);
            nick = itemView.findViewById(R.id.txtTitle);
            imgPremium = itemView.findViewById(R.id.chiller_premium);
            time = itemView.findViewById(R.id.txtTime);
            desc = itemView.findViewById(R.id.txtDesc);
            deleteValorationButton = itemView.findViewById(R.id.deleteValorationButton);

        }

    }
}
