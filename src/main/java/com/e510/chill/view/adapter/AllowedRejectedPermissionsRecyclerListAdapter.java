/*
 * Lists users under one permission state, with a case-insensitive name search and a click callback
 * that reports the view, the list's permission type and the user. The adapter holds the full list
 * and a filtered view of it. applyFilter builds a new filtered list and restartList points back at
 * the full one, and both redraw every row. Binding and counting read only the filtered list, so a
 * position always indexes that list.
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

public class AllowedRejectedPermissionsRecyclerListAdapter extends RecyclerView.Adapter<AllowedRejectedPermissionsRecyclerListAdapter.OptionRecyclerListAdapterViewHolder> {


    /**
     * This starts as the same instance as users, so until a filter is applied, changes to the
     * caller's list show in both.
     */
    private ArrayList<Chiller> usersFilter;
    private ArrayList<Chiller> users;
    private OnPermissionClicked onPermissionClicked;
    private Context context;
    /**
     * Compared with Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT to pick the row's action label,
     * and passed back on each click.
     */
    private int permissionsType;

    private static final String EMPTY = "";


    public AllowedRejectedPermissionsRecyclerListAdapter(Context context, ArrayList<Chiller> users, int permissionsType) {
        this.users = users;
        this.usersFilter = users;
        this.context = context;
        this.permissionsType = permissionsType;
    }

    @Override
    public OptionRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_permissions, parent, false);

        OptionRecyclerListAdapterViewHolder mViewHolder = new OptionRecyclerListAdapterViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(OptionRecyclerListAdapterViewHolder holder, int position) {
        Chiller chiller = usersFilter.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, context);

        holder.name.setText(chiller.nick);

        ImageUtils.loadImg(context, holder.userImg, Constants.getInstance().API_AWS_URL_AVATAR + chiller.getThumbnail());

        // Rows of the allowed list show the rejected label in red, and any other type shows the
        // allowed label in green, so the label names the opposite state.
        if(permissionsType == Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT){
            holder.actionPermissionsText.setText(context.getResources().getString(R.string.rejected));
            holder.actionPermissionsText.setTextColor(Utils.getColor(context, R.color.red_tab_gallery));
        }else{
            holder.actionPermissionsText.setText(context.getResources().getString(R.string.allowed));
            holder.actionPermissionsText.setTextColor(Utils.getColor(context, R.color.green_light));
        }

        // Visibility is set in both branches because a recycled holder keeps the badge state of
        // the last row it showed.
        if(chiller.isPremium() && !ChillApplication.isSwingerApp()) {
            holder.imgPremium.setVisibility(View.VISIBLE);
        } else {
            holder.imgPremium.setVisibility(View.GONE);
        }

        // Listeners are reattached on each bind so that a recycled holder reports the user now
        // bound to it, not the one it showed before.
        onClickRow(holder.userImg, chiller);
        onClickRow(holder.actionPermissionLayout, chiller);

    }

    public void setOnPermissionClicked(OnPermissionClicked onPermissionClicked){
        this.onPermissionClicked = onPermissionClicked;
    }

    public void restartList(){
        usersFilter = users;
        notifyDataSetChanged();
    }

    /**
     * Each nick is upper-cased and matched as a substring against the trimmed, upper-cased filter,
     * so "ana" matches "Mariana". An empty or blank filter matches every user, and the full list
     * itself is never changed.
     */
    public void applyFilter(String filter) {
        ArrayList<Chiller> usersFilterAux = new ArrayList<>();
        for (int currentItemId = 0; currentItemId < users.size(); currentItemId++) {
            Chiller chiller = users.get(currentItemId);
            if (chiller.nick.toUpperCase().contains(filter.trim().toUpperCase())) {
                usersFilterAux.add(chiller);
            }
        }
        usersFilter = usersFilterAux;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return usersFilter.size();
    }

    public static class OptionRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView actionPermissionsText;
        private CircleImageView userImg;
        private RelativeLayout actionPermissionLayout;
        private ImageView imgPremium;

        public OptionRecyclerListAdapterViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.user_permission_name);
            userImg = itemView.findViewById(R.id.user_permission_img);
            actionPermissionLayout = itemView.findViewById(R.id.action_permission_layout);
            actionPermissionsText = itemView.findViewById(R.id.action_permissions_text);
            imgPremium = itemView.findViewById(R.id.chiller_premium);
        }

    }


    /**
     * The callback field is read at click time, so a listener set after binding still gets clicks;
     * while it is null, taps do nothing.
     */
    private void onClickRow(View view, Chiller chiller){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPermissionClicked != null){
                    onPermissionClicked.onClick(v, permissionsType, chiller);
                }
            }
        });
    }
}
