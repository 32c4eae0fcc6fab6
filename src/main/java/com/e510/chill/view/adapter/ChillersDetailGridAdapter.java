/*
 * Shows users as square tiles, three to a row, each with an avatar, nick, distance and premium
 * badge. Tiles of users who have paid show a payment icon. When QR validation is enabled, those
 * tiles also show a checked or unchecked mark and move the premium badge to the left corner. Tile
 * size comes from the window width on every bind, and a tap on a tile goes to the OnClickItem
 * callback with its user.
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
import com.e510.chill.utils.Utils;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.ScreenUtils;

import java.util.List;

public class ChillersDetailGridAdapter extends RecyclerView.Adapter<ChillersDetailGridAdapter.ViewHolder> {

    /**
     * Column count used to split the window width into tile sizes.
     */
    private static final int NUM_SQUARES_BY_ROW = 3;
    private LayoutInflater mInflater;
    private List<Chiller> chillers;
    private Context context;
    private BaseFragment baseFragment;
    private OnClickItem onClickItem;
    /**
     * Fixed at construction, this decides whether paid tiles show the check mark and the moved
     * premium badge.
     */
    private boolean canValidateQRs;

    private static final String SPACE = " ";
    private static final String KM = "km";

    public ChillersDetailGridAdapter(BaseFragment baseFragment, List<Chiller> chillers, boolean canValidateQRs) {
        mInflater = LayoutInflater.from(baseFragment.getContext());
        this.chillers = chillers;
        this.context = baseFragment.getContext();
        this.baseFragment = baseFragment;
        this.canValidateQRs = canValidateQRs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_chills_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FontUtils.setStandarTypeValueText(holder.itemView, context);

        Chiller chiller = chillers.get(position);

        // Users with no distance get an empty label.
        String distanceInKM = "";

        if(chiller.distancia != null) {
            distanceInKM = Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(chiller.distancia);
        }
        // Tiles are sized on every bind, before the text and images are set.
        calculateAndModifySquareSize(holder);

        holder.username.setText(chiller.nick);
        holder.distance.setText(distanceInKM);
        if(chiller.isPremium() && !ChillApplication.isSwingerApp()) {
            holder.imgPremium.setVisibility(View.VISIBLE);
        } else {
            holder.imgPremium.setVisibility(View.GONE);
        }

        ImageUtils.loadImg(baseFragment.getContext(), holder.img, Constants.getInstance().API_AWS_URL_AVATAR + chiller.getThumbnail());

        if(chiller.isChillPayed()){
            holder.imgPayed.setVisibility(View.VISIBLE);
            if(canValidateQRs){
                // The badge's layout params are edited in place. ALIGN_PARENT_LEFT with -1, which
                // is RelativeLayout.TRUE, pins it left, and the right rule is dropped. Margins of
                // 10 dp left and 5 dp top are set before the params are assigned back to the view.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.imgPremium.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(ScreenUtils.dpToPx(10), ScreenUtils.dpToPx(5), 0, 0);
                holder.imgPremium.setLayoutParams(layoutParams);
                holder.imgChecked.setVisibility(View.VISIBLE);
                // The mark is chosen on each bind, so a recycled tile shows the checked state of
                // the user now bound to it.
                if(chiller.isChillerChecked()){
                    holder.imgChecked.setImageResource(R.drawable.circle_checked);
                }else{
                    holder.imgChecked.setImageResource(R.drawable.circle_unchecked);
                }
            }else{
                holder.imgChecked.setVisibility(View.GONE);
            }
        }else{
            // Unpaid users get no payment icon.
            holder.imgPayed.setVisibility(View.GONE);
        }

        // The listener sits on the tile container, so a tap anywhere on the tile counts.
        onClickItem(holder.square, chiller);
    }

    private void onClickItem(View view, Chiller chiller){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at click time, and taps are ignored until setOnClickItem
                // has been called.
                if(onClickItem != null){
                    onClickItem.onClick(v,chiller);
                }
            }
        });
    }

    public void setOnClickItem(OnClickItem onClickItem){
        this.onClickItem = onClickItem;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout square;
        private TextView username;
        private TextView distance;
        private ImageView img;
        private ImageView imgPremium;
        private ImageView imgPayed;
        private ImageView imgChecked;


        ViewHolder(View view) {
            super(view);
            square = (RelativeLayout) view.findViewById(R.id.square);
            username = (TextView) view.findViewById(R.id.guest_username);
            distance = (TextView) view.findViewById(R.id.guest_distance);
            img = (ImageView) view.findViewById(R.id.user_img);
            imgPremium = (ImageView) view.findViewById(R.id.chiller_premium);
            imgPayed = (ImageView) view.findViewById(R.id.img_payed_pig);
            imgChecked = (ImageView) view.findViewById(R.id.img_ticket_checked);
        }
    }

    /**
     * The tile side is the window width divided by three, and the payment icon is 45 percent of
     * that, truncated. A 1080 px wide window gives 360 px tiles and a 162 px icon. A 1000 px wide
     * window gives 333 px tiles and a 149 px icon, since 149.85 is truncated.
     */
    private void calculateAndModifySquareSize(ViewHolder viewHolder){
        int gridWidth = ScreenUtils.getWindowSize(baseFragment.getContext()).x;
        int newSquareSize = gridWidth/NUM_SQUARES_BY_ROW;
        ViewGroup.LayoutParams layoutParams =  viewHolder.square.getLayoutParams();
        layoutParams.height = newSquareSize;
        layoutParams.width = newSquareSize;
        Double pigLayoutParamsW = (newSquareSize * 0.45);
        ViewGroup.LayoutParams layoutParamsPig =  viewHolder.imgPayed .getLayoutParams();
        layoutParamsPig.height = pigLayoutParamsW.intValue();
        layoutParamsPig.width = pigLayoutParamsW.intValue();

    }

    @Override
    public int getItemCount() { return chillers.size(); }
}
