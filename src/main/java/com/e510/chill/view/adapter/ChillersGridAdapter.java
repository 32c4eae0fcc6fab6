/*
 * Shows a list of Chiller users as a three-column grid of square tiles, each with nick, avatar,
 * distance, a premium badge and a recent-connection dot. The full list (chillers) and the visible
 * list (filterChillers) start as the same object. applyQueryFilter swaps in a new, narrowed list,
 * while cleanQueryFilter and setChillers point the visible list back at the full one; each of them
 * then calls notifyDataSetChanged. A tap on a tile goes to the listener set with
 * setOnClickItemListener, if there is one, along with that tile's Chiller.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.Utils;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Date;

public class ChillersGridAdapter extends RecyclerView.Adapter<ChillersGridAdapter.ViewHolder> {

    private static final int NUM_SQUARES_BY_ROW = 3;
    private LayoutInflater mInflater;

    /**
     * Full source list. filterChillers is what the grid binds and counts, and it is either this
     * same list or a filtered copy of it.
     */
    private ArrayList<Chiller> chillers;
    private ArrayList<Chiller> filterChillers;

    private BaseFragment baseFragment;
    private Context context;

    private OnClickItem onClickItem;

    private static final String BOY = "1";
    private static final String GIRL = "2";

    public ChillersGridAdapter(BaseFragment baseFragment, ArrayList<Chiller> chillers) {
        this.mInflater = LayoutInflater.from(baseFragment.getContext());
        this.chillers = chillers;
        this.filterChillers = chillers;
        this.context = baseFragment.getContext();
        this.baseFragment = baseFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FontUtils.setStandarTypeValueText(holder.itemView, this.context);

        final Chiller chiller = filterChillers.get(position);
        // Each tile side is a third of the window width, so a 1080-pixel-wide window gives
        // 360-pixel squares. The existing layout params object is changed in place.
        int numWidthScreen = ScreenUtils.getWindowSize(baseFragment.getContext()).x/ NUM_SQUARES_BY_ROW;
        ViewGroup.LayoutParams params = holder.square.getLayoutParams();
        params.height = numWidthScreen;
        params.width = numWidthScreen;
        holder.username.setText(chiller.nick);
        // The premium badge shows only for premium users, and never when
        // ChillApplication.isSwingerApp() is true.
        holder.imgPremium.setVisibility(chiller.isPremium() &&  !ChillApplication.isSwingerApp()?View.VISIBLE:View.GONE);

        // A null or empty distancia leaves the text blank. The text is cleared explicitly because
        // a recycled holder still carries the previous row's text.
        if(chiller.distancia !=null && !chiller.distancia.equals("")){
            String distance = Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(chiller.distancia);
            holder.distance.setText(distance);
        }else{
            holder.distance.setText("");
        }

        // This grid has no selection, so the selection mark from the shared row_user layout stays
        // hidden.
        holder.selectImg.setVisibility(View.GONE);

        ImageUtils.loadImg(context, holder.chillImg, Constants.getInstance().API_AWS_URL_AVATAR + chiller.getThumbnail(), false);
        // The listener field is read at tap time, so a listener set after binding is still used;
        // with none set, taps do nothing.
        holder.square.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(onClickItem != null){
                    onClickItem.onClick(view, chiller);
                }
            }
        });

        // A zero ultimaConexion means there is no last-connection time, and the status icon is
        // hidden.
        if(chiller.ultimaConexion != 0){

            Log.d("TAG",chiller.nick);
            Log.d("TAG",DateUtils.getDateText(context,chiller.ultimaConexion));
            Log.d("TAG",DateUtils.getDateText(context,new Date().getTime()));
            Log.d("TAG","--------");

            // The value from getMinutesAgoTimestamp picks the dot: under 5 shows green, 5 to 29
            // shows orange, and 30 or more hides it. For example, 12 gives orange.
            long diffMillis = DateUtils.getMinutesAgoTimestamp(chiller.ultimaConexion);

            if(diffMillis < 5){
                holder.connectionStatus.setVisibility(View.VISIBLE);
                holder.connectionStatus.setImageResource(R.drawable.circle_green);
            } else if(diffMillis < 30){
                holder.connectionStatus.setVisibility(View.VISIBLE);
                holder.connectionStatus.setImageResource(R.drawable.circle_orange);
            } else{
                holder.connectionStatus.setVisibility(View.GONE);
            }


        } else {
            holder.connectionStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps, in original order, each user whose nick contains the trimmed query, ignoring case.
     * For example, "  ana " matches "Mariana", and a blank query keeps everyone. The source list
     * itself is left untouched.
     */
    public void applyQueryFilter(String query) {

        ArrayList<Chiller> chillers = new ArrayList<>();
        for (Chiller chiller:this.chillers){
            if(chiller.nick.toUpperCase().contains(query.trim().toUpperCase())){
                chillers.add(chiller);
            }
        }
        this.filterChillers = chillers;
        notifyDataSetChanged();
    }

    /**
     * Points the visible list back at the full list rather than copying it, which undoes any query
     * filter.
     */
    public void cleanQueryFilter() {
        this.filterChillers = this.chillers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filterChillers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout square;
        private TextView username;
        private ImageView chillImg;
        private ImageView imgPremium;
        private TextView distance;
        private ImageView selectImg;
        private ImageView connectionStatus;

        ViewHolder(View itemView) {
            super(itemView);

            this.square = itemView.findViewById(R.id.square);
            this.username = itemView.findViewById(R.id.guest_username);
            this.imgPremium = itemView.findViewById(R.id.chiller_premium);
            this.distance = itemView.findViewById(R.id.guest_distance);
            this.selectImg = itemView.findViewById(R.id.guest_select);
            this.chillImg = itemView.findViewById(R.id.user_img);
            this.connectionStatus = itemView.findViewById(R.id.connectionStatusImageView);
        }
    }

    public void setOnClickItemListener(OnClickItem onClickItem){
        this.onClickItem = onClickItem;
    }

    /**
     * Replaces both lists with the given one, which also drops any active filter.
     */
    public void setChillers(ArrayList<Chiller> chillers){
        this.chillers = chillers;
        this.filterChillers = chillers;
        notifyDataSetChanged();
    }
}
