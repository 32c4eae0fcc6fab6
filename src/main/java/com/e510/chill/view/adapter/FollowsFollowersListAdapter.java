/*
 * Lists users as rows, each with avatar, nick, premium badge and, in one mode, an unlike action
 * text. users is the full list and usersFilter is the one bound and counted. The constructor
 * copies users into usersFilter, applyFilter replaces it with a narrowed list, and restartList
 * points it back at users. Taps on the action text, the nick or the avatar all go to the
 * OnPermissionClicked listener with the tapped view's id, so the receiver can tell which part was
 * hit.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libutils.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FollowsFollowersListAdapter extends RecyclerView.Adapter<FollowsFollowersListAdapter.OptionRecyclerListAdapterViewHolder> {

    private ArrayList<Chiller> users;
    private ArrayList<Chiller> usersFilter;
    private Context context;
    private OnPermissionClicked onPermissionClicked;
    /**
     * Display mode, fixed at construction: 0 shows the red unlike action and any other value hides
     * it. It is separate from the viewType parameter that RecyclerView passes to
     * onCreateViewHolder.
     */
    private int viewType;
    private static final String EMPTY = "";

    public FollowsFollowersListAdapter(Context context, ArrayList<Chiller> users, int viewType) {
        this.users = users;
        // Starts as a separate list from users, so the first filter cannot touch the source list.
        // restartList later makes both fields share the same list instead.
        this.usersFilter = new ArrayList<>();
        this.usersFilter.addAll(this.users);
        this.context = context;
        this.viewType =viewType;
    }

    @Override
    public OptionRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_permissions, parent, false);
        return new OptionRecyclerListAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionRecyclerListAdapterViewHolder holder, int position) {

        Chiller user = this.usersFilter.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, this.context);

        holder.name.setText(user.nick);

        ImageUtils.loadImg(this.context, holder.userImg, Constants.getInstance().API_AWS_URL_AVATAR + user.getThumbnail());

        // The badge shows for premium users unless ChillApplication.isSwingerApp() is true.
        holder.imgPremium.setVisibility(user.isPremium() &&  !ChillApplication.isSwingerApp()?View.VISIBLE:View.GONE);

        if(this.viewType == 0){
            holder.actionPermissionsText.setText(context.getResources().getString(R.string.unlike));
            holder.actionPermissionsText.setTextColor(Utils.getColor(context, R.color.red_tab_gallery));
            holder.actionPermissionsText.setVisibility(View.VISIBLE);
        }else{
            holder.actionPermissionsText.setVisibility(View.GONE);
        }

        // All three listeners are set again on every bind so that a recycled row never reports the
        // previous user.
        onClickRow(holder.actionPermissionsText, user);
        onClickRow(holder.name, user);
        onClickRow(holder.userImg, user);
    }

    public void setOnPermissionClicked(OnPermissionClicked onPermissionClicked){
        this.onPermissionClicked = onPermissionClicked;
    }

    @Override
    public int getItemCount() {
        return usersFilter.size();
    }

    public static class OptionRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private CircleImageView userImg;
        private ImageView imgPremium;
        private RelativeLayout actionPermissionLayout;
        private TextView actionPermissionsText;

        public OptionRecyclerListAdapterViewHolder( View view) {
            super(view);
            this.name = view.findViewById(R.id.user_permission_name);
            this.userImg = view.findViewById(R.id.user_permission_img);
            this.imgPremium = view.findViewById(R.id.chiller_premium);
            this.actionPermissionLayout = view.findViewById(R.id.action_permission_layout);
            this.actionPermissionsText = view.findViewById(R.id.action_permissions_text);
        }
    }

    /**
     * The listener field is read at tap time, so a listener set after binding still receives taps;
     * with none set, taps do nothing.
     */
    private void onClickRow(View view, final Chiller user){
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(onPermissionClicked != null){
                    onPermissionClicked.onClick(view, view.getId(), user);
                }
            }
        });
    }

    /**
     * Shares the users list itself rather than copying it, and refreshes every row.
     */
    public void restartList(){
        this.usersFilter = this.users;
        this.notifyDataSetChanged();
    }

    /**
     * Matches each nick against the trimmed query as a case-insensitive substring, keeping the
     * original order. A blank query keeps all users, and the source list is left unchanged.
     */
    public void applyFilter(String query) {

        ArrayList<Chiller> users = new ArrayList<>();
        for (int i = 0; i < this.users.size(); i++){

            Chiller chiller = this.users.get(i);

            if(chiller.nick.toUpperCase().contains(query.trim().toUpperCase())){
                users.add(chiller);
            }
        }
        this.usersFilter = users;
        this.notifyDataSetChanged();
    }
}
