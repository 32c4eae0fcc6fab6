/*
 * Shows a list of chills as rows of the row_chills layout in a RecyclerView, with a text filter, a
 * separate like state that can run ahead of the loaded data, and click forwarding. setChillsList
 * fills the master list, the displayed list and a like-state copy keyed by chill id. applyFilter
 * and clearfilter rebuild the displayed list from the master list. onBindViewHolder reads the
 * displayed list for content and the like-state copy for the heart and like count. switchLike
 * changes only the copy; updateLikes then writes it into the master list, or
 * updateAuxChillsWithChilsList overwrites it from the master list. setChillsList must run before
 * any row is bound, because binding and the like-button lookups use the containers it creates.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.Utils;
import com.e510.chill.view.custom.chillState.CAChillState;
import com.e510.chill.view.custom.chillState.StateClick;
import com.e510.chill.view.custom.chillState.StateClickInList;
import com.e510.chill.view.custom.tagSpannable.TagSpannableTextView;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.VXArrayList;
import com.greenfrvr.hashtagview.HashtagView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The adapter is also a plain View.OnClickListener; its onClick only forwards two view ids to
 * onGuestClickItem, apart from the per-row listeners set in onBindViewHolder.
 */
public class ChillsRecyclerListAdapter extends RecyclerView.Adapter<ChillsRecyclerListAdapter.ChillsRecyclerListAdapterViewHolder> implements View.OnClickListener{

    private static final String TAG = "ChillsRecyclerListAdapter";

    /**
     * Receives row clicks with the bound Chill as the payload; every forwarding site checks it for
     * null, so it may stay unset.
     */
    private OnClickItem onClickItem;
    /**
     * Master list, read by index when filtering and by chill id string in the like and lookup
     * methods.
     */
    private VXArrayList chillsList;
    /**
     * Per-id Chill copies holding only idChills, like and numLikes; the heart and like count shown
     * in each row come from here, not from chillsList.
     */
    private VXArrayList localLikesChillsList;
    private Context context;
    private View.OnClickListener onGuestClickItem;
    /**
     * The list actually displayed; getItemCount reports 0 while it is null, which holds until
     * setChillsList or applyFilter runs.
     */
    private VXArrayList filterChillList;
    /**
     * Compared only with Constants.HOST_MY_CHILLS_FRAGMENT in onBindViewHolder to choose when the
     * edit button is shown.
     */
    private int fragmentViewType;
    /**
     * When true, the edit button is hidden after all other visibility rules have run, so it wins
     * over the host-fragment logic.
     */
    private boolean withoutEditButton;

    private static final int MONTH = 0;
    private static final int DAY = 1;
    /**
     * Value used when no fragment view type is passed; it matches no special case, so the
     * host-only button rules are skipped.
     */
    private static final int DEFAULT_VIEW = -1;
    /**
     * Maps chill id strings to the like view of the row they were first bound to, so
     * lockLikeButton and unlockLikeButton can reach it by id.
     */
    private VXArrayList likeBlockedButtonViews;
    /**
     * Gets the five chill-state clicks from each row's CAChillState, with the Chill attached; null
     * means those clicks are dropped.
     */
    private StateClickInList stateClickInList;

    public void setStateClickInList(StateClickInList stateClickInList) {
        this.stateClickInList = stateClickInList;
    }

    /**
     * Starts with an empty master list but no displayed list or like-state copy, so rows appear
     * only after setChillsList.
     */
    public ChillsRecyclerListAdapter(Context context){
        this.chillsList = new VXArrayList();
        this.context = context;
        this.fragmentViewType = DEFAULT_VIEW;
    }

    /**
     * Stores the given list as the master list without building the displayed list or the
     * like-state copy; setChillsList is still needed before rows show.
     */
    public ChillsRecyclerListAdapter(Context context, VXArrayList chillsList) {
        this.chillsList = chillsList;
        this.context = context;
        this.fragmentViewType = DEFAULT_VIEW;
    }

    public ChillsRecyclerListAdapter(Context context, VXArrayList chillsList, int fragmentViewType) {
        this.chillsList = chillsList;
        this.context = context;
        this.fragmentViewType = fragmentViewType;
    }

    /**
     * Fluent setter meant to be chained onto a constructor call; there is no way to turn the flag
     * off again.
     */
    public ChillsRecyclerListAdapter withoutEditButton() {
        withoutEditButton = true;
        return this;
    }

    /**
     * True only for a non-empty string whose first character is '@'; the length check keeps
     * substring from throwing on an empty query.
     */
    private boolean isQueryContainsAt(String trim) {
        return trim.length() > 0 && trim.substring(0, 1).equals("@");
    }

    /**
     * Always filters the full master list, not the current result, so each call replaces the
     * previous filter instead of narrowing it.
     */
    public void applyFilter(String txtQuery) {
        VXArrayList newChillList = new VXArrayList();
        // Removes one leading '@' so a nick search works with or without it; for "@ana" this gives
        // "ana", which matches the nick "Anabel".
        String txtWithoutAt = isQueryContainsAt(txtQuery.trim()) ? txtQuery.trim().substring(1) : txtQuery.trim();
        for(int i = 0; i < chillsList.size(); i++) {
            Chill chill = (Chill) chillsList.get(i);
            // Case-insensitive substring match on the nick (the raw query and the '@'-stripped
            // query), the description and the title; a blank query is contained in every string,
            // so it keeps every chill.
            if(chill.chiller.nick.toUpperCase().contains(txtQuery.trim().toUpperCase()) || chill.chiller.nick.toUpperCase().contains(txtWithoutAt.toUpperCase()) || chill.descrip.toUpperCase().contains(txtQuery.trim().toUpperCase()) || chill.titulo.toUpperCase().contains(txtQuery.trim().toUpperCase())) {
                // Keyed by chill id like the master list; the order of the master list is kept.
                newChillList.addItem(String.valueOf(chill.idChills), chill);
            }
        }
        filterChillList = newChillList;
        notifyDataSetChanged();
    }

    /**
     * Does nothing until a displayed list exists; otherwise it makes the displayed list the full
     * master list again. Errors are logged and not rethrown.
     */
    public void clearfilter() {
        try {
            if(filterChillList == null || chillsList == null) return;
            filterChillList = new VXArrayList();
            filterChillList.addAll(chillsList);
            notifyDataSetChanged();
        }catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds new container lists for master and displayed data, rebuilds the like-state copy from
     * the new data, and drops every registered like-button view, since those belonged to rows of
     * the old data.
     */
    public void setChillsList(VXArrayList chillsList) {
        this.chillsList = new VXArrayList();
        this.filterChillList = new VXArrayList();
        this.chillsList.addAll(chillsList);
        this.filterChillList.addAll(chillsList);
        localLikesChillsList = copyChillList(chillsList);
        likeBlockedButtonViews = new VXArrayList();
        notifyDataSetChanged();
    }

    /**
     * Keeps the first view registered for an id; when a recycled holder later binds the same
     * chill, the stored view is not replaced.
     */
    private void addViewToLikeBlockedButtonArray(String key, View likes) {
        if(likeBlockedButtonViews.get(key) == null) {
            likeBlockedButtonViews.addItem(key, likes);
        }
    }

    /**
     * Looks up by chill id string in the master list, not the filtered one, so it finds chills
     * hidden by the current filter; it returns null if the id is unknown.
     */
    public Chill getUpdatedChill(String chillKey) {
        if(chillsList != null) {
            return (Chill)chillsList.get(chillKey);
        }
        return null;
    }

    // Keeps a separate copy of the like state of each chill, keyed by chill id
    private VXArrayList copyChillList(VXArrayList chillsList) {
        // Fresh Chill objects are created so that toggling like or numLikes here leaves the master
        // Chill untouched until updateLikes copies the values back.
        VXArrayList tmpChillList = new VXArrayList();
        Chill tmpChill = null;
        for(int i = 0; i < chillsList.size(); i++) {
            Chill chill = (Chill)chillsList.get(i);
            tmpChill = new Chill();
            tmpChill.numLikes = chill.numLikes;
            tmpChill.like = chill.like;
            tmpChill.idChills = chill.idChills;
            tmpChillList.addItem(String.valueOf(chill.idChills), tmpChill);
        }
        return tmpChillList;
    }

    @Override
    public ChillsRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chills, parent, false);
        ChillsRecyclerListAdapterViewHolder holder = new ChillsRecyclerListAdapterViewHolder(view);
        holder.chillMuroLayout.setVisibility(View.VISIBLE);
        holder.chillMuroLine.setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.chill_options)).setWeightSum(4f);
        ImageUtils.setColoredMaskDrawable(holder.imgArrow.getDrawable(), Utils.getColor(context, R.color.drop_down_img_color));
        FontUtils.setStandarTypeValueText(holder.itemView, context);
        FontUtils.setStandarTypeValueText(holder.userCreateChild, context, "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(holder.titleEvent, context, "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(holder.caChillState.getTxtChillDateDay(), context, "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(holder.assistPeople, context, "VAGRounded-Bold.otf");
        return holder;
    }

    private void configureTagSpannableTextView(TagSpannableTextView chillMessage) {
        chillMessage.addTag("#");
        chillMessage.addTagWithList("@", CAStorage.getFollowersNick());
    }

    @Override
    public void onBindViewHolder(ChillsRecyclerListAdapterViewHolder holder, int position) {
        // The position indexes the displayed (filtered) list, which is why getItemCount also
        // counts that list.
        Chill chill = (Chill) filterChillList.get(position);
        // Read by chill id; this lookup assumes setChillsList has built a copy entry for every
        // chill that can be displayed.
        Chill localChill = (Chill)localLikesChillsList.get(String.valueOf(chill.idChills));
        addViewToLikeBlockedButtonArray(String.valueOf(chill.idChills), holder.likes);
        ViewCompat.setElevation(holder.layoutTextParty, ScreenUtils.dpToPx(4));
        setTextWithEmptyDefaultVaule(holder.userCreateChild, chill.chiller.nick);
        // The premium badge appears only for premium creators and never in the swinger variant of
        // the app.
        holder.userCreateChildPremium.setVisibility(chill.chiller.isPremium()  && !ChillApplication.isSwingerApp() ? View.VISIBLE : View.GONE);
        setTextWithEmptyDefaultVaule(holder.titleEvent, chill.titulo);

        if(ChillApplication.isSwingerApp()) {
            configureTagSpannableTextView(holder.description);
            String text = chill.descrip;
            // Descriptions longer than 200 characters are cut to 197 and given "...", so a
            // 250-character text shows as exactly 200 characters.
            text = text.length() > 200 ? text.substring(0, 197) + "..." : text;
            holder.description.setText(text);
        } else {
            holder.description.setVisibility(View.GONE);
            holder.hashtagView.setVisibility(View.VISIBLE);
            List<String> chillTags = new ArrayList<>();
            if (chill.tags != null && chill.tags.size() > 0) {
                for (int i = 0; i < chill.tags.size(); i++) {
                    chillTags.add(chill.tags.get(i).descrip);
                }
            }
            holder.hashtagView.setData(chillTags);
            FontUtils.setStandarTypeValueText(holder.hashtagView, context);
        }

        // Uses the like-state copy so a like toggled through switchLike shows before the master
        // list is updated.
        setTextWithEmptyDefaultVaule(holder.totalLikes, localChill.numLikes);
        setTextWithEmptyDefaultVaule(holder.numMuro, "" + chill.numMuro);
        setTextWithEmptyDefaultVaule(holder.numShares, chill.numShares);
        setTextWithEmptyDefaultVaule(holder.averageValoration, chill.valoracionMedia + "/5");
        holder.caChillState.getTxtChillDateDay().setText(DateUtils.DATE_DAY_NUMBER.format(chill.fechaIni));
        holder.caChillState.getTxtChillDateMonth().setText(DateUtils.DATE_MONTH_TEXT.format(chill.fechaIni));

        holder.chillHeart.setImageDrawable(getDrawableImg(localChill.like));
        holder.txtDaysToStartChill.setText(getDaysToStartChill(chill));
        // The distance row is hidden for a null or empty distance; otherwise it is formatted in
        // km, or in metres below one km.
        if(chill.distancia == null || chill.distancia.equals("")){
            holder.chillDistance.setVisibility(View.GONE);
        }else {
            String distance = Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(chill.distancia);
            holder.chillDistance.setText(distance);
            holder.chillDistance.setVisibility(View.VISIBLE);
        }

        CAStorage.getProfile();
        // Falls back to the creator's avatar when the chill has no photo of its own.
        if (chill.foto != null){
            ImageUtils.loadImg(context, holder.chillImg, Constants.getInstance().API_AWS_URL_CHILL + chill.foto, false);
        }else {
            ImageUtils.loadImg(context, holder.chillImg, Constants.getInstance().API_AWS_URL_AVATAR + chill.chiller.foto, false);
        }

        configureGuestView(holder, chill);

        holder.caChillState.selectRightViewforState(chill);

        /***** Config Buttons ****/
        if(fragmentViewType == Constants.HOST_MY_CHILLS_FRAGMENT) {
            if(chill.cancelado.equals("1")) {
                holder.caChillState.selectRightViewforState(chill);
                holder.editProfile.setVisibility(View.GONE);
            }else {
                holder.editProfile.setVisibility(View.VISIBLE);
            }

            if(chill.isFinishedChill() || chill.isCanceledChill()) {
                holder.editProfile.setVisibility(View.GONE);
            }else {
                holder.editProfile.setVisibility(View.VISIBLE);
            }
        }
        if(withoutEditButton) holder.editProfile.setVisibility(View.GONE);
        // The more-options button is made INVISIBLE, keeping its space, when the logged-in
        // profile's nick equals the creator's nick; with no profile it stays visible.
        if(CAStorage.getProfile() != null && chill.chiller.nick.equals(CAStorage.getProfile().nick)) holder.btnMoreOptions.setVisibility(View.INVISIBLE);
        else holder.btnMoreOptions.setVisibility(View.VISIBLE);
        /***** Config Buttons ****/

        if(ChillApplication.isSwingerApp() && isJustHotTime(chill)) {
            holder.txtJustHotTime.setVisibility(View.VISIBLE);
        }else {
            holder.txtJustHotTime.setVisibility(View.GONE);
        }

        addSizeToImageSquares(holder);

        // Listeners are set again on every bind because holders are recycled; each one captures
        // the chill of this bind, so a click reports the row's current chill.
        onClickItem(holder.row, chill);
        onClickItem(holder.editProfile, chill);
        onClickItem(holder.chillValorationLayout, chill);
        onClickItem(holder.chillStatelayout, chill);
        onClickItem(holder.likes, chill);
        onClickItem(holder.chillMuroLayout, chill);
        onClickItem(holder.eventShared, chill);
        onClickItem(holder.btnMoreOptions, chill);
        onClickOnChillState(holder.caChillState, chill);

        // Description clicks come with the object chosen by TagSpannableTextView, not the row's
        // Chill, and go to the same onClickItem receiver.
        holder.description.setOnClickItem(new OnClickItem() {
            @Override
            public void onClick(View view, Object object) {
                if (onClickItem != null) {
                    onClickItem.onClick(view, object);
                }
            }
        });
    }

    /**
     * True when at least one tag reports the just-hot-time type; a null or empty tag list gives
     * false.
     */
    public boolean isJustHotTime(Chill chill) {
        if(chill.tags != null) {
            for (int i = 0; i < chill.tags.size(); i++) {
                if(chill.tags.get(i).isTypeJustTimeHotTime()) {
                    return true;
                }
            }
            return false;
        }else {
            return false;
        }
    }

    /**
     * Gives the label of when the chill starts: "finished" for finished chills, otherwise a
     * singular or plural day count, "today" or "in progress".
     */
    public String getDaysToStartChill(Chill chill) {
        String daysToStartChill = "";
        if(chill.isFinishedChill()) {
            daysToStartChill = context.getString(R.string.finished);
        }else {
            Calendar currentDate = DateUtils.getCurrentDate();
            Calendar chillDate = DateUtils.getCalendarDate(chill.fechaIni);
            // With DateUtils giving 3 here, the plural string is used with "%1" replaced by "3"; 1
            // uses the singular string.
            long diffDays = DateUtils.getDifferenceInDays(chillDate, currentDate);
            if(diffDays > 0) {
                if(diffDays > 1) {
                    daysToStartChill = context.getString(R.string.days_to_start_chill).replace("%1", String.valueOf(diffDays));
                }else {
                    daysToStartChill = context.getString(R.string.day_to_start_chill).replace("%1", String.valueOf(diffDays));
                }
            }else {
                // Once the day difference is not positive, the exact millisecond gap decides: a
                // start time still ahead reads as today, and one already passed as in progress.
                long diff = chillDate.getTimeInMillis() - currentDate.getTimeInMillis();
                if(diff > 0) {
                    daysToStartChill = context.getString(R.string.today);
                }else {
                    daysToStartChill = context.getString(R.string.in_progress);
                }
            }
        }
        return daysToStartChill;
    }

    /**
     * Makes the guest-square strip one third of the window width tall, using integer division; a
     * 1080 px wide window gives 360 px.
     */
    private void addSizeToImageSquares(ChillsRecyclerListAdapterViewHolder holder) {
        int windowWidth = ScreenUtils.getWindowSize(context).x;
        int squareSize = windowWidth/3;
        holder.squaresGuestContainer.getLayoutParams().height = squareSize;
    }

    /**
     * Maps each CAChillState callback to the matching StateClickInList method and attaches the
     * chill; a null stateClickInList drops the click.
     */
    private void onClickOnChillState(CAChillState caChillState, Chill chill) {
        caChillState.setStateClick(new StateClick() {
            @Override
            public void clickOnIWantGo() {
                if (stateClickInList != null) {
                    stateClickInList.clickOnIWantGo(chill);
                }
            }

            @Override
            public void clickCancelRequestIWantGo() {
                if (stateClickInList != null) {
                    stateClickInList.clickCancelRequestIWantGo(chill);
                }
            }

            @Override
            public void clickOnAccepted() {
                if (stateClickInList != null) {
                    stateClickInList.clickOnAccepted(chill);
                }
            }

            @Override
            public void clickOnPendingAcceptByGuest() {
                if (stateClickInList != null) {
                    stateClickInList.clickOnPendingAcceptByGuest(chill);
                }
            }

            @Override
            public void clickOnRejectedByGuest() {
                if (stateClickInList != null) {
                    stateClickInList.clickOnRejectedByGuest(chill);
                }
            }
        });
    }

    /**
     * Disables the like view registered for this id; it does nothing if no row for the id has been
     * bound since the last setChillsList.
     */
    public void lockLikeButton(String idChill) {
        if(likeBlockedButtonViews.get(idChill) != null) {
            ((View) likeBlockedButtonViews.get(idChill)).setEnabled(false);
        }
    }

    /**
     * Reverse of lockLikeButton, with the same lookup, so it also does nothing for ids whose rows
     * were never bound.
     */
    public void unlockLikeButton(String idChill) {
        if(likeBlockedButtonViews.get(idChill) != null) {
            ((View) likeBlockedButtonViews.get(idChill)).setEnabled(true);
        }
    }

    /**
     * Only a like value of 1 gives the red heart; 0 or any other value gives the grey one.
     */
    private Drawable getDrawableImg(int like) {
        return like == 1 ? ImageUtils.getDrawable(context, R.drawable.ic_heart_red) : ImageUtils.getDrawable(context, R.drawable.ic_heart_gray);
    }

    private void onClickItem(View view, final Chill chill){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItem != null){
                    onClickItem.onClick(v, chill);
                }
            }
        });
    }

    /**
     * Null becomes an empty string, so a recycled row never keeps text from the chill it showed
     * before.
     */
    private void setTextWithEmptyDefaultVaule(TextView textView, String text) {
        text = text == null ? "" : text;
        textView.setText(text);
    }

    /**
     * Fills one guest tile (avatar thumbnail, distance, nick, premium badge) by looking up child
     * views by id inside the given tile layout.
     */
    private void addChillImgLayoutValues(RelativeLayout chillImgLayout, Chiller chiller) {
        ImageView chillerImg = (ImageView)chillImgLayout.findViewById(R.id.user_img);
        CAStorage.getProfile();
        ImageUtils.loadImg(context, chillerImg, Constants.getInstance().API_AWS_URL_AVATAR + chiller.getThumbnail(), false);
        // A null distance leaves the distance text empty instead of formatting it.
        String distance = chiller.distancia != null ? Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(chiller.distancia) : "";
        TextView txtDistance = (TextView)chillImgLayout.findViewById(R.id.guest_distance);
        setTextWithEmptyDefaultVaule(txtDistance, distance);
        TextView txtChillerNickname = (TextView)chillImgLayout.findViewById(R.id.guest_username);
        txtChillerNickname.setText(chiller.nick != null ? chiller.nick : "");
        ImageView chillerIsPremium = (ImageView)chillImgLayout.findViewById(R.id.chiller_premium);
        chillerIsPremium.setVisibility(chiller.isPremium() && !ChillApplication.isSwingerApp() ? View.VISIBLE : View.GONE);
    }

    /**
     * Three guests have their own tiles, so only guests beyond three are counted; with 5 guests
     * the text is Constants.PLUS followed by "2", and with 3 or fewer it is hidden.
     */
    private void addRestInviteChillersNumber(TextView txtMorePeople, List<Chiller> chillers) {
        int restChillers = chillers.size() - 3;
        if(restChillers > 0) {
            txtMorePeople.setText(Constants.PLUS + String.valueOf(restChillers));
            txtMorePeople.setVisibility(View.VISIBLE);
        }else {
            txtMorePeople.setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to three validated guests in fixed tiles; missing or null second and third guests
     * leave INVISIBLE tiles so the layout keeps its spacing, and with no guests the whole section
     * is GONE.
     */
    private void configureGuestView(ChillsRecyclerListAdapterViewHolder holder, Chill chill) {
        List<Chiller> guests = chill.getUsuariosValidadosEnChill();
        if(guests.size() > 0) {
            Chiller firstChiller = guests.get(0);
            addChillImgLayoutValues(holder.firstChillImgLayout, firstChiller);
            if(existChillerInPositionList(guests, 1)) {
                Chiller secondChiller = guests.get(1);
                if(secondChiller != null) {
                    addChillImgLayoutValues(holder.secondChillImgLayout, secondChiller);
                    holder.secondChillImgLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.secondChillImgLayout.setVisibility(View.INVISIBLE);
                }
            }else {
                holder.secondChillImgLayout.setVisibility(View.INVISIBLE);
            }
            if(existChillerInPositionList(guests, 2)) {
                Chiller thirdChiller = guests.get(2);
                if(thirdChiller != null) {
                    addChillImgLayoutValues(holder.thirdChillImgLayout, thirdChiller);
                    holder.thirdChillImgLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.thirdChillImgLayout.setVisibility(View.INVISIBLE);
                }
            }else {
                holder.thirdChillImgLayout.setVisibility(View.INVISIBLE);
            }
            addRestInviteChillersNumber(holder.txtMorePeople, guests);
            holder.guestsLayout.setVisibility(View.VISIBLE);
        }else {
            holder.guestsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the copy's like to the opposite of the master value and moves the copy's count by one;
     * with master like 0 and copy count "10", the copy becomes like 1 and "11". The count must
     * parse as an integer.
     */
    public void switchLike(int idChills) {
        Chill chillSelected = (Chill)chillsList.get(String.valueOf(idChills));
        Chill chillLocal = (Chill)localLikesChillsList.get(String.valueOf(idChills));
        if(chillSelected != null) {
            chillLocal.like = chillSelected.like == 1 ? 0 : 1;
            chillLocal.numLikes = String.valueOf(chillLocal.like == 1 ? Integer.valueOf(chillLocal.numLikes)+1 : Integer.valueOf(chillLocal.numLikes)-1);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies like and numLikes from the second argument into the first and refreshes the list; the
     * caller picks the direction by argument order.
     */
    public void setDataLikes(Chill chillToUpdate, Chill localLikeChill) {
        chillToUpdate.like = localLikeChill.like;
        chillToUpdate.numLikes = localLikeChill.numLikes;
        notifyDataSetChanged();
    }

    /**
     * Direction master to copy: overwrites the like-state copy with the master values, discarding
     * any toggle not yet committed.
     */
    public void updateAuxChillsWithChilsList(String chillKey) {
        Chill chillToUpdate = (Chill)chillsList.get(chillKey);
        Chill localLikeChill = (Chill)localLikesChillsList.get(chillKey);
        if(localLikeChill != null && chillToUpdate != null) {
            setDataLikes(localLikeChill, chillToUpdate);
        }
    }

    /**
     * Direction copy to master: commits the like state of the copy into the master Chill; nothing
     * happens if either side lacks the key.
     */
    public void updateLikes(String chillKey) {
        Chill chillToUpdate = (Chill)chillsList.get(chillKey);
        Chill localLikeChill = (Chill)localLikesChillsList.get(chillKey);
        if(localLikeChill != null && chillToUpdate != null) {
            setDataLikes(chillToUpdate, localLikeChill);
        }
    }

    /**
     * True when the list has an element at this zero-based index; an element that is present may
     * still be null, which the caller checks.
     */
    private boolean existChillerInPositionList(List<Chiller> guests, int position) {
        return guests.size() > position;
    }

    public void setOnClickItem(OnClickItem onClickItem){
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return filterChillList != null ? filterChillList.size() : 0;
    }

    @Override
    public void onClick(View v) {
        // Only the edit-button and guests ids are forwarded to onGuestClickItem; clicks from any
        // other view are ignored.
        switch (v.getId()) {
            case R.id.chill_edit_profile:
                if (onGuestClickItem != null){
                    onGuestClickItem.onClick(v);
                }
                break;
            case R.id.guests:
                if (onGuestClickItem != null)
                {
                    onGuestClickItem.onClick(v);
                }
                break;
        }
    }

    public void setOnGuestClickItem(View.OnClickListener onGuestClickItem) {
        this.onGuestClickItem = onGuestClickItem;
    }

    /**
     * Finds every child view once per inflated row so that binding doesn't search the view tree
     * again; fields are private but readable by the adapter, its enclosing class.
     */
    public static class ChillsRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView txtDaysToStartChill;
        private TagSpannableTextView description;
        private HashtagView hashtagView;
        private RelativeLayout eventShared;
        private RelativeLayout likes;
        private RelativeLayout chillMuroLayout;
        private RelativeLayout chillValorationLayout;
        private RelativeLayout guestsLayout;
        private RelativeLayout firstChillImgLayout;
        private RelativeLayout chillImgContainer;
        private RelativeLayout secondChillImgLayout;
        private RelativeLayout thirdChillImgLayout;
        private RelativeLayout chillStatelayout;
        private LinearLayout squaresGuestContainer;
        private RelativeLayout layoutTextParty;
        private CardView editProfile;
        private TextView totalLikes;
        private TextView assistPeople;
        private TextView chillDistance;
        private TextView numShares;
        private TextView averageValoration;
        private TextView numMuro;
        private TextView titleEvent;
        private TextView userCreateChild;
        private ImageView userCreateChildPremium;
        private TextView txtMorePeople;
        private TextView txtJustHotTime;
        private View chillMuroLine;
        private ImageView imgArrow;
        private ImageButton btnMoreOptions;
        private LinearLayout row;
        private ImageView chillImg;
        private ImageView chillHeart;
        private CAChillState caChillState;

        public ChillsRecyclerListAdapterViewHolder(View view){
            super(view);
            likes = (RelativeLayout)view.findViewById(R.id.chill_like);
            totalLikes = (TextView) view.findViewById(R.id.total_likes);
            description = (TagSpannableTextView)view.findViewById(R.id.message_event);
            hashtagView = view.findViewById(R.id.hashtags1);
            chillDistance = (TextView) view.findViewById(R.id.chill_distance);
            numMuro = (TextView)view.findViewById(R.id.chills_muro_count);
            averageValoration = (TextView)view.findViewById(R.id.chills_average_valoration);
            assistPeople = (TextView)view.findViewById(R.id.assist_people);
            chillImg = (ImageView) view.findViewById(R.id.chill_img);
            numShares = (TextView) view.findViewById(R.id.chill_num_shares);
            layoutTextParty = (RelativeLayout) view.findViewById(R.id.layout_text_party);
            editProfile = (CardView)view.findViewById(R.id.chill_edit_profile);
            titleEvent = (TextView) view.findViewById(R.id.title_event);
            userCreateChild = (TextView)view.findViewById(R.id.user_create_chill);
            userCreateChildPremium = (ImageView) view.findViewById(R.id.user_create_chill_premium);
            chillMuroLayout = (RelativeLayout)view.findViewById(R.id.chill_muro);
            eventShared = (RelativeLayout)view.findViewById(R.id.event_shared);
            guestsLayout = (RelativeLayout)view.findViewById(R.id.guestsLayout);
            chillValorationLayout = (RelativeLayout)view.findViewById(R.id.chill_valoration);
            chillHeart = (ImageView) view.findViewById(R.id.chill_heart);
            firstChillImgLayout = (RelativeLayout)view.findViewById(R.id.first_chill_img_layout);
            secondChillImgLayout = (RelativeLayout)view.findViewById(R.id.second_chill_img_layout);
            thirdChillImgLayout = (RelativeLayout)view.findViewById(R.id.third_chill_img_layout);
            caChillState = (CAChillState)view.findViewById(R.id.chill_state);
            chillStatelayout = (RelativeLayout)view.findViewById(R.id.chill_state_layout_parent);
            squaresGuestContainer = (LinearLayout) view.findViewById(R.id.chill_guests_squares_layout);
            txtMorePeople = (TextView)view.findViewById(R.id.txtMorePeople);
            chillImgContainer = (RelativeLayout)view.findViewById(R.id.chill_img_container);
            // This line under the wall entry is made visible once in onCreateViewHolder together
            // with the wall layout.
            chillMuroLine = (View)view.findViewById(R.id.chill_detail_second_line);
            imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
            btnMoreOptions = (ImageButton) view.findViewById(R.id.more_menu);
            txtDaysToStartChill = (TextView) view.findViewById(R.id.txt_days_to_start_chill);
            txtJustHotTime = (TextView) view.findViewById(R.id.txtJustHotTime);
            // The whole row's container; its click is forwarded to onClickItem with the bound
            // chill.
            row = (LinearLayout) view.findViewById(R.id.chill_parent_row);
        }
    }
}
