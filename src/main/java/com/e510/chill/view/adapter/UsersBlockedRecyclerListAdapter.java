/*
 * Lists blocked users, each row showing nick, avatar, premium badge and an unblock action. Rows
 * come from row_permissions and are filled in onBindViewHolder from the Chiller at that position.
 * Both the unblock text and the avatar send the same Chiller to the single OnClickItem callback,
 * so the receiver tells the two apart by the View it gets. The callback is read at tap time and
 * may be set after construction.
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
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

public class UsersBlockedRecyclerListAdapter extends RecyclerView.Adapter<UsersBlockedRecyclerListAdapter.OptionRecyclerListAdapterViewHolder>{

    private static final String EMPTY = "";
    /**
     * Holds Chiller items, cast in onBindViewHolder; getItemCount reads its size directly.
     */
    private VXArrayList users;
    private Context context;
    private OnClickItem onClickItem;

    public UsersBlockedRecyclerListAdapter(Context context, VXArrayList users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public OptionRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_permissions, parent, false);
        return new OptionRecyclerListAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionRecyclerListAdapterViewHolder holder, int position) {
        Chiller user = (Chiller) users.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, context);

        holder.name.setText(user.nick);
        // The action label and its green color are set on every bind, so every row shows the same
        // unblock action whatever the holder showed before.
        holder.txtPermission.setText(holder.itemView.getResources().getString(R.string.unblock));
        holder.txtPermission.setTextColor(Utils.getColor(context, R.color.green_light));

        // The avatar URL is the configured avatar base URL plus the user's thumbnail.
        ImageUtils.loadImg(context, holder.userImg, Constants.getInstance().API_AWS_URL_AVATAR+user.getThumbnail());

        // The badge is visible only for premium users when the app is not the swinger variant;
        // GONE otherwise, which also resets recycled rows.
        holder.imgPremium.setVisibility(user.isPremium() && !ChillApplication.isSwingerApp() ? View.VISIBLE : View.GONE);

        // Two views share one callback; the clicked View passed to onClick is what tells the
        // unblock tap apart from the avatar tap.
        onClickRoW(holder.txtPermission, user);
        onClickRoW(holder.userImg, user);
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Captures the current Chiller for this bind and reads the callback field at tap time, doing
     * nothing while it is null.
     */
    private void onClickRoW(View view, final Chiller user){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onClickItem != null){
                    onClickItem.onClick(view, user);
                }
            }
        });
    }

    /**
     * Holds the name, action text, avatar and badge views of a row_permissions row, looked up once
     * when the row is made.
     */
    public static class OptionRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView name, txtPermission;
        private CircleImageView userImg;
        private ImageView imgPremium;

        public OptionRecyclerListAdapterViewHolder(View itemView) {
            super(itemView);

            this.name = (TextView) itemView.findViewById(R.id.user_permission_name);
            this.userImg = (CircleImageView) itemView.findViewById(R.id.user_permission_img);
            this.txtPermission = (TextView) itemView.findViewById(R.id.action_permissions_text);
            this.imgPremium = (ImageView) itemView.findViewById(R.id.chiller_premium);
        }
    }
}
