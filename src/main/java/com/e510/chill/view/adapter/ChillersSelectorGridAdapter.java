/*
 * Shows users as a three-column grid of square tiles, where a tap toggles each one in or out of a
 * selection. Three VXArrayList collections are kept: chillers is the full list, filteredChillers
 * is what the grid binds, and selectChillers holds the chosen users, stored and looked up by nick.
 * The estado and estadoPago of a selected entry decide its mark, its opacity and whether a tap may
 * remove it. Entries with estado "-1" or "0", or with estadoPago "1", stay locked and only show a
 * toast. getSelectedChillers and getTotalInvitations report the resulting selection.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.e510.libutils.utils.VXArrayList;

public class ChillersSelectorGridAdapter extends RecyclerView.Adapter<ChillersSelectorGridAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private static final int NUM_SQUARES_BY_ROW = 3;
    /**
     * The grid binds only filteredChillers. chillers is the source that applyFilter searches and
     * that getChillers returns.
     */
    private VXArrayList chillers;
    private VXArrayList selectChillers;
    private VXArrayList filteredChillers;
    private Context context;
    private BaseFragment baseFragment;

    public ChillersSelectorGridAdapter(BaseFragment baseFragment, VXArrayList chillers) {
        this.mInflater = LayoutInflater.from(baseFragment.getContext());
        this.chillers = chillers;
        this.filteredChillers = chillers;
        this.selectChillers = new VXArrayList();
        this.context = baseFragment.getContext();
        this.baseFragment = baseFragment;
    }

    /**
     * The query is not trimmed here, so any space in the query must also appear in the nick; an
     * empty query keeps every user. Matching users are re-added under their nick.
     */
    public void applyFilter(String query){

        VXArrayList filteredArray = new VXArrayList();

        for (Chiller chiller : (Iterable<Chiller>) this.chillers){
            if(chiller.nick.toUpperCase().contains(query.toUpperCase())){
                filteredArray.addItem(chiller.nick, chiller);
            }
        }
        this.filteredChillers = filteredArray;
        notifyDataSetChanged();
    }

    /**
     * Clears any existing selection by passing an empty selection list.
     */
    public void setChillersList(VXArrayList chillers){
        setChillersListWithSelectedChillers(chillers, new VXArrayList());
        notifyDataSetChanged();
    }

    public VXArrayList getChillers() {
        return chillers;
    }

    /**
     * Stores the given list itself, not a copy, and does not refresh the grid. Later taps
     * therefore add to and remove from the caller's list.
     */
    public void setSelectChillers(VXArrayList selectChillers){
        this.selectChillers = selectChillers;
    }

    /**
     * No refresh is triggered here, so the caller must notify the adapter before the grid shows
     * the new list.
     */
    public void setFilteredChillers(VXArrayList filteredChillers){
        this.filteredChillers = filteredChillers;
    }

    public VXArrayList getFilteredChillers() {
        return filteredChillers;
    }

    /**
     * Builds a new list holding the same Chiller objects, keyed by nick. Adding or removing
     * entries in the copy leaves the given list unchanged, but edits to a Chiller are seen by both
     * lists.
     */
    public VXArrayList copyArray(VXArrayList anArray) {

        VXArrayList copyArray = new VXArrayList();
        for (Chiller chiller : (Iterable<Chiller>) anArray ){
            copyArray.addItem(chiller.nick, chiller);
        }

        return copyArray;
    }

    /**
     * The selection is copied so that tile taps do not change the caller's list, while the data
     * lists are stored as given.
     */
    public void setChillersListWithSelectedChillers(VXArrayList chillers, VXArrayList selectedChillers) {
        this.chillers = chillers;
        this.filteredChillers = chillers;
        this.selectChillers = copyArray(selectedChillers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChillersSelectorGridAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_user, parent, false);
        return new ChillersSelectorGridAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChillersSelectorGridAdapter.ViewHolder holder, int position) {

        final Chiller chiller = (Chiller) filteredChillers.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, this.context);

        int numWidthScreen = ScreenUtils.getWindowSize(this.baseFragment.getContext()).x/NUM_SQUARES_BY_ROW;
        ViewGroup.LayoutParams params = holder.square.getLayoutParams();
        params.height = numWidthScreen;
        params.width = numWidthScreen;
        holder.username.setText(chiller.nick);

        holder.imgPremium.setVisibility(chiller.isPremium() &&  !ChillApplication.isSwingerApp()?View.VISIBLE:View.GONE);

        holder.distance.setText(Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(chiller.distancia));

        ImageUtils.loadImg(context, holder.chillerImg, Constants.getInstance().API_AWS_URL_AVATAR + chiller.getThumbnail());

        // Canceled or pending chillers are shown dimmed
        boolean isOpaque = false;

        // The lookup is by nick, so a selection follows its user across filtering even though
        // positions change.
        Chiller selectChiller = (Chiller) this.selectChillers.get(chiller.nick);
        if(selectChiller !=null){

            // estado "-1" gets the cross icon and estado "0" gets the check, and neither sets
            // isOpaque. Every other selected entry, whether its estadoPago is "1" or not, gets the
            // check at full alpha.
            if("-1".equals(selectChiller.estado)){
                holder.selectImg.setImageDrawable(ImageUtils.getDrawable(this.baseFragment.getContext(),R.drawable.circle_cross));
            }else if("0".equals(selectChiller.estado)){
                holder.selectImg.setImageDrawable(ImageUtils.getDrawable(this.baseFragment.getContext(),R.drawable.circle_checked));

            } else if("1".equals(selectChiller.estadoPago)){
                holder.selectImg.setImageDrawable(ImageUtils.getDrawable(this.baseFragment.getContext(),R.drawable.circle_checked));
                isOpaque = true;
            } else{
                holder.selectImg.setImageDrawable(ImageUtils.getDrawable(this.baseFragment.getContext(),R.drawable.circle_checked));
                isOpaque = true;
            }
        }else{
            // Unselected users show an empty circle and are never dimmed.
            holder.selectImg.setImageDrawable(ImageUtils.getDrawable(this.baseFragment.getContext(),R.drawable.circle_unchecked));
            isOpaque = true;
        }

        if(isOpaque){
            holder.chillerImg.setAlpha((float) 1.0);
        }else{
            holder.chillerImg.setAlpha((float) 0.4);
        }

        holder.square.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The selection is looked up again at tap time because it may have changed since
                // this tile was bound.
                Chiller selectChiller = (Chiller) selectChillers.get(chiller.nick);

                if(selectChiller != null){
                    // Cancelled, pending and paid entries cannot be deselected here. For cancelled
                    // and pending entries, isInvited() decides which of the two messages the toast
                    // shows.
                    if("-1".equals(selectChiller.estado)){

                        if(selectChiller.isInvited()){
                            Toast.makeText(context, context.getResources().getString(R.string.alert_chiller_canceled_approve_chill), Toast.LENGTH_SHORT).show();

                        }else {
                            Toast.makeText(context, context.getResources().getString(R.string.alert_chiller_canceled_approve_chill_by_hoster), Toast.LENGTH_SHORT).show();
                        }

                    }else if("0".equals(selectChiller.estado)){

                        if(selectChiller.isInvited()){
                            Toast.makeText(context, context.getResources().getString(R.string.alert_chiller_pending_approve_chill), Toast.LENGTH_SHORT).show();

                        }else {
                            Toast.makeText(context, context.getResources().getString(R.string.alert_chiller_pending_approve_chill_by_hoster), Toast.LENGTH_SHORT).show();
                        }

                    } else if("1".equals(selectChiller.estadoPago)){

                        Toast.makeText(context, context.getResources().getString(R.string.alert_chiller_payed_chill), Toast.LENGTH_SHORT).show();

                    } else {
                        // Only a selected entry whose estado is neither "-1" nor "0" and whose
                        // estadoPago is not "1" reaches this removal.
                        selectChillers.removeItem(chiller.nick);
                    }
                }else{
                    selectChillers.addItem(chiller.nick, chiller);
                }

                // The whole grid is rebound, which redraws the tapped tile's mark and opacity.
                // This also runs after a toast, when nothing changed.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts the selected entries whose tipoInscripcion is null or "0". For example, three
     * selected users with null, "0" and "1" give 2.
     */
    public int getTotalInvitations(){
        int inv = 0;
        for (int i = 0; i < this.selectChillers.size(); i++){

            Chiller chiller = (Chiller) this.selectChillers.get(i);
            if(chiller.tipoInscripcion == null ||
                    (chiller.tipoInscripcion != null && chiller.tipoInscripcion.equals("0"))
            ){
                inv++;
            }
        }
        return  inv;
    }

    @Override
    public int getItemCount() {
        return filteredChillers.size();
    }


    /**
     * Like setChillersList, but keeps the current selection instead of clearing it.
     */
    public void setChillers(VXArrayList chillers){
        this.chillers = chillers;
        this.filteredChillers = chillers;
        notifyDataSetChanged();
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public VXArrayList getSelectedChillers(){
        return this.selectChillers;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout square;
        private TextView username;
        private ImageView chillerImg;
        private ImageView imgPremium;
        private TextView distance;
        private ImageView selectImg;

        ViewHolder(View itemView) {
            super(itemView);

            this.square = itemView.findViewById(R.id.square);
            this.username = itemView.findViewById(R.id.guest_username);
            this.chillerImg = itemView.findViewById(R.id.user_img);
            this.imgPremium = itemView.findViewById(R.id.chiller_premium);
            this.distance = itemView.findViewById(R.id.guest_distance);
            this.selectImg = itemView.findViewById(R.id.guest_select);
        }
    }
}
