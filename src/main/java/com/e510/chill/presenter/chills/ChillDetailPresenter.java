/*
 * Runs the chill detail screen: it fills the fragment's views from a Chill, or fetches the chill
 * by id when the fragment has none, and handles taps and bus events for it. The constructor wires
 * listeners and calls reloadData. With no chill, getData posts one GET_CHILL job, and that
 * response stores the chill in both fragment and presenter, then calls reloadData again to fill
 * the views, build the guest grid and create the map. Likes, state actions, payment and diffusion
 * run as background jobs, and their results come back through onMessageEvent(VXEventResponse),
 * matched by sender code. The chill field is shared state that several responses replace.
 */
package com.e510.chill.presenter.chills;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.ChillManager;
import com.e510.chill.manager.jobs.backend.JobGetChill;
import com.e510.chill.manager.jobs.backend.JobGetPaymentMethod;
import com.e510.chill.manager.jobs.backend.JobLike;
import com.e510.chill.manager.jobs.backend.JobSendDifusionChill;
import com.e510.chill.manager.jobs.backend.JobUnlike;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Like;
import com.e510.chill.model.PaymentToken;
import com.e510.chill.model.SpannableTag;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DataManager;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.LocationUtils;
import com.e510.chill.utils.MapManager;
import com.e510.chill.utils.NumberUtils;
import com.e510.chill.utils.Utils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.PaymentListener;
import com.e510.chill.view.activity.PaymentStripeActivity;
import com.e510.chill.view.adapter.ChillersDetailGridAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.custom.chillState.StateClick;
import com.e510.chill.view.custom.tagSpannable.SpanableManager;
import com.e510.chill.view.custom.tagSpannable.TagSpannableTextView;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chills.ChillDetailFragment;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.chill.view.fragment.chills.ShareChillFragment;
import com.e510.chill.view.fragment.chills.ValuationsFragment;
import com.e510.chill.view.fragment.club.ClubFragment;
import com.e510.chill.view.fragment.club.QRScannerFragment;
import com.e510.chill.view.fragment.wall.ChillMuroFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.TopImageSpan;
import com.e510.libutils.utils.VXArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles view clicks, state-widget clicks and item clicks in one object. Bottom sheets, status
 * alerts and the payment helpers used below are inherited from StatusChillPresenter.
 */
public class ChillDetailPresenter extends StatusChillPresenter implements View.OnClickListener, StateClick, OnClickItem {

    private static final String TAG = LogUtil.makeLogTag(ChillDetailPresenter.class);
    public ChillDetailFragment chillDetailFragment;
    private ChillersDetailGridAdapter adapter;
    private Chill chill;
    private MapManager mapManager;
    /**
     * Makes getData post GET_CHILL only once. The data-deprecated (-6) dialog sets it back to true
     * so the chill can be fetched again.
     */
    private boolean isFirstTime;
    /**
     * Column count of the guest grid. It also sets the cell width used to size the grid when the
     * list is long.
     */
    private static int NUMBER_OF_GUESTS_COLUMNS = 3;
    private static String EMPTY_TEXT = "";
    /**
     * Kept in a field and also handed to PaymentStripeActivity through its static paymentListener
     * once the payment screen is started.
     */
    private PaymentListener paymentListener;

    /**
     * The chill taken from the fragment may be null here, in which case init ends by requesting it
     * from the server.
     */
    public ChillDetailPresenter(final ChillDetailFragment chillDetailFragment) {
        super(chillDetailFragment);
        this.chillDetailFragment = chillDetailFragment;
        this.chill = chillDetailFragment.getChill();
        this.isFirstTime = true;

        init();
    }

    /**
     * Registers this presenter as the handler for the state widget, the valuation view and
     * description tag taps before any data is shown. Then it configures the edit button and the
     * wall/chat entry and loads or fetches the data.
     */
    private void init() {
        // Initialize state options
        this.chillDetailFragment.getCaChillState().setStateClick(this);

        chillDetailFragment.getChillDetailValoration().setOnClickListener(this);

        chillDetailFragment.getChillDetailDescription().setOnClickItem(this);

        // The grid scrolls with the page by default. addGuestsToGridView turns nested scrolling
        // back on when the grid gets a fixed height.
        chillDetailFragment.getEdGuestsGridList().setNestedScrollingEnabled(false);

        configureEditButton();

        chillDetailFragment.getLayoutMuroChat().setOnClickListener(this);
        chillDetailFragment.getLayoutMuroChat().setVisibility(View.VISIBLE);
        // Elevation 12 lifts the wall/chat entry above the content, which sits at 4 for the state
        // widget.
        ViewCompat.setElevation(chillDetailFragment.getLayoutMuroChat(),12);

        reloadData();
    }

    /**
     * Prefers the id reference stored on the fragment. Only when that is null does it fall back to
     * chill.idChills, which then needs a non-null chill.
     */
    private String getIdChill() {
        if (this.chillDetailFragment.getIdChillRef() != null) {
            return this.chillDetailFragment.getIdChillRef();
        }

        return String.valueOf(chill.idChills);
    }

    /**
     * Reads the user's position as strings under the "LATITUDE" and "LONGITUDE" keys and sends it
     * with the chill id. The hud shown here is hidden by the GET_CHILL branch of onMessageEvent.
     */
    private void getData() {
        if (isFirstTime) {
            chillDetailFragment.showHud();

            final VXArrayList userLatLong = LocationUtils.getUserLatLong(this.chillDetailFragment.getContext());

            final JobGetChill jobGetChill = new JobGetChill("GET_CHILL", getIdChill(), (String) userLatLong.get("LATITUDE"), (String) userLatLong.get("LONGITUDE"));
            E510Utils.getJobManager().addJobInBackground(jobGetChill);

            // Cleared so that further reloadData calls made while the chill is still null do not
            // queue the job again.
            isFirstTime = false;
        }

    }

    /**
     * With a chill, the views, guest grid and map are built in that order. Without one, a fetch
     * starts, and its response calls back into this method.
     */
    private void reloadData() {
        if (this.chill != null) {
            this.chillDetailFragment.getViewNoData().setVisibility(View.GONE);

            addValuesInView();
            addGuestsToGridView();

            initMap();
        } else {
            getData();
        }
    }

    /*
     * True if the current user owns this unfinished chill and it is a club's chill or has any collection
     */
    private boolean canValidateQRs() {

        // The profile null check comes first so that reading nick cannot fail when no profile is
        // stored. The result decides whether the QR button is shown and is passed to the guest
        // grid adapter.
        return CAStorage.getProfile() != null && chill.chiller.nick.equals(CAStorage.getProfile().nick) && !chill.isFinishedChill()
                && (chill.chiller.tipo == Constants.SEX_CLUB || ChillManager.chillHasAnyBote(this.chill));
    }

    /**
     * True if the chill is Paid or the current user is the chill's chiller or in state accepted and service free
     */
    private boolean isChillerWithMapPermissions() {
        // Because && binds tighter than ||, this reads as paid, or owned by the current user, or
        // (accepted and free).
        return this.chill.isPayed() ||
                (CAStorage.getProfile() != null && this.chill.chiller.nick.equals(CAStorage.getProfile().nick)) || this.chill.isAcceptState() && this.chill.isChillFree();
    }

    /**
     * Reveals the address only to users allowed by isChillerWithMapPermissions, and otherwise
     * leaves the address views as they are. It runs from addValuesInView and again after a
     * successful state action, so a chill that just became paid or accepted shows its address.
     */
    private void addressDataManager() {
        if (isChillerWithMapPermissions()) {
            this.chillDetailFragment.getTxtAddress().setText(this.chill.direccion != null ? this.chill.direccion : "");

            // Hide text to show the address
            this.chillDetailFragment.getTxtAddressInfo().setVisibility(View.GONE);

            // An empty expanded address counts as absent. The view is only made visible here,
            // never hidden.
            String expandedAddress = this.chill.direccionAmpliada != null && !this.chill.direccionAmpliada.equals("") ? this.chill.direccionAmpliada : null;

            if (expandedAddress != null) {
                this.chillDetailFragment.getTxtExpandedAddress().setVisibility(View.VISIBLE);
                this.chillDetailFragment.getTxtExpandedAddress().setText(expandedAddress);
            }

            // On the first load addValuesInView runs before initMap, so mapManager is still null.
            // The marker then comes from withStartMarker in initMap instead.
            if (this.mapManager != null) {
                this.mapManager.showChillMarkAndMoveMap();
            }
        }
    }

    /**
     * "#" tags are marked with no list. "@" tags are matched against the follower nicks held in
     * storage.
     */
    private void configureTagSpannableTextView(TagSpannableTextView chillDetailDescription) {
        chillDetailDescription.addTag("#");
        chillDetailDescription.addTagWithList("@", CAStorage.getFollowersNick());
    }

    /**
     * Writes every field of the current chill into the fragment. It runs on first load and again
     * on UPDATE_DETAIL_CHILL_VIEW, while the guest grid and map are built only once by reloadData.
     */
    private void addValuesInView() {
        this.chillDetailFragment.mListener.setTitleNavigationBar(this.chill.chiller.nick);

        // For a premium owner the title gets a trailing space, and that space is covered by the
        // verified icon. For nick "ana" the title is "ana " (length 4), so textLength is 3 and the
        // span covers index 3 to 4, the space.
        if (this.chill.chiller.isPremium() && !ChillApplication.isSwingerApp()) {
            final String title = this.chill.chiller.nick + " ";

            SpannableString spanString = new SpannableString(title);
            int textLength = title.length() - 1;
            final Drawable drawable = ImageUtils.getDrawable(this.chillDetailFragment.getContext(), R.drawable.ic_verified);
            // Sizes the verified icon to 14dp square before it is set as a span.
            drawable.setBounds(0, 0, ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));
            spanString.setSpan(new TopImageSpan(drawable), textLength, textLength + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            this.chillDetailFragment.mListener.setTitleNavigationBar(spanString);
        }

        String imgUrl = null;
        // The chill's own photo is preferred. Without one, the owner's avatar is loaded from the
        // avatar base URL instead.
        if(this.chill.foto != null){
            imgUrl = Constants.getInstance().API_AWS_URL_CHILL +this.chill.foto;
            ImageUtils.loadImg(this.chillDetailFragment.getContext(),this.chillDetailFragment.getChillDetailImg(),imgUrl);
        }else{
            imgUrl = Constants.getInstance().API_AWS_URL_AVATAR +this.chill.chiller.foto;
            ImageUtils.loadImg(this.chillDetailFragment.getContext(),this.chillDetailFragment.getChillDetailImg(),imgUrl);
        }

        if (imgUrl != null) {
            this.chillDetailFragment.getChillDetailImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rechecked at tap time because later events can replace the chill field.
                    if (ChillDetailPresenter.this.chill != null && ChillDetailPresenter.this.chill.chiller != null) {
                        goToDetailChiller(ChillDetailPresenter.this.chill.chiller);
                    }
                }
            });
        }

        this.chillDetailFragment.getChillDetailTitle().setText(this.chill.titulo == null ? EMPTY_TEXT : this.chill.titulo);

        this.chillDetailFragment.getChillDetailDateStart().setText(DateUtils.getStartDateText(this.chillDetailFragment.getContext(), this.chill.fechaIni));
        this.chillDetailFragment.getChillDetailDateEnd().setText(DateUtils.getEndDateText(this.chillDetailFragment.getContext(), this.chill.fechaFin));

        // A null wall count shows as "0".
        String muroCount = this.chill.numMuro != null ? "" + this.chill.numMuro : "0";
        this.chillDetailFragment.getTxtCountMuroChat().setText("" + muroCount);

        configureTagSpannableTextView(this.chillDetailFragment.getChillDetailDescription());
        this.chillDetailFragment.getChillDetailDescription().setText(this.chill.descrip);

        // Counts only the users returned by getUsuariosValidadosEnChill, the same list the guest
        // grid shows.
        this.chillDetailFragment.getChillDetailNumGuests().setText(String.valueOf(this.chill.getUsuariosValidadosEnChill().size()));

        this.chillDetailFragment.getCaChillState().selectRightViewforState(this.chill);
        this.chillDetailFragment.getCaChillState().withoutDateLayout();

        // Null or empty distance hides the distance view. Otherwise it is formatted by Utils in
        // km, or in meters below one km.
        if (this.chill.distancia != null && !this.chill.distancia.equals("")) {
            this.chillDetailFragment.getChillDetailDistance().setText(Utils.getDistanceInKMOrMetersIfDistanceIsSmallerThanOneKM(this.chill.distancia));
            this.chillDetailFragment.getChillDetailDistance().setVisibility(View.VISIBLE);
        } else {
            this.chillDetailFragment.getChillDetailDistance().setVisibility(View.GONE);
        }

        // A value of -1 means no amount, and it shows as empty text, as does no value. bote, boteW
        // and boteM are boxed numbers, so their -1 checks unbox them.
        String bote = (this.chill.bote == null || this.chill.bote == -1) ? "" : NumberUtils.getCorrectFormatValue(this.chill.bote, "€");

        // Extra amount lines are added only for multi-price chills whose three amounts are not all
        // equal. Each amount that is -1 drops both its value line and its label line, so the bold
        // labels stay line-aligned with the amounts.
        if (this.chillDetailFragment.isMultiPrice()) {
            if (this.chill.boteW != null && this.chill.boteM != null) {
                if (this.chill.boteW.doubleValue() != this.chill.boteM.doubleValue() || this.chill.boteW.doubleValue() != this.chill.bote.doubleValue() || this.chill.boteM.doubleValue() != this.chill.bote.doubleValue()) {
                    // Example: bote -1, boteW 15, boteM 25 gives an amount text of "" plus "\n15
                    // €" plus "\n25 €" (as formatted by NumberUtils), with labels "" plus
                    // "\ngirl:" plus "\nman:". Both columns then start with an empty line.
                    bote += (this.chill.boteW == -1) ? "" : "\n" + NumberUtils.getCorrectFormatValue(this.chill.boteW, "€");
                    bote += (this.chill.boteM == -1) ? "" : "\n" + NumberUtils.getCorrectFormatValue(this.chill.boteM, "€");

                    String boteCoupleText = (this.chill.bote == -1) ? "" : this.chillDetailFragment.getString(R.string.couple) + ":";
                    String boteGirlText = (this.chill.boteW == -1) ? "" : "\n" + this.chillDetailFragment.getString(R.string.girl) + ":";
                    String boteManText = (this.chill.boteM == -1) ? "" : "\n" + this.chillDetailFragment.getString(R.string.man) + ":";

                    String collectionBoldText = boteCoupleText + boteGirlText + boteManText;
                    this.chillDetailFragment.getTxtBoldCollection().setText(collectionBoldText);
                }
            }
        }

        // With no amount at all, the bold labels are cleared so no orphan labels remain.
        if (bote.equals("")) {
            this.chillDetailFragment.getTxtBoldCollection().setText("");
        }

        this.chillDetailFragment.getTxtCollection().setText(bote);

        updateValuation(this.chill);

        addressDataManager();

        ViewCompat.setElevation(this.chillDetailFragment.getCaChillState(),4);

        updateTags();

        // setHasOptionsMenu only invalidates the menu when the value changes, so switching it off
        // and on forces the host to rebuild the menu for the current chill.
        this.chillDetailFragment.setHasOptionsMenu(false);
        this.chillDetailFragment.setHasOptionsMenu(true);

        // The QR button and the diffusion button below are only ever made visible here, not hidden
        // again when this method reruns.
        if (canValidateQRs()) {
            this.chillDetailFragment.getBtnQR().setVisibility(View.VISIBLE);
            this.chillDetailFragment.getBtnQR().setOnClickListener(this);
        }

        boolean isVisibleBtnSendDiffusion = false;

        // Diffusion is offered only to the owner of an unfinished chill that has a collection and
        // a user list.
        if (this.chill != null && !this.chill.isFinishedChill() && ChillManager.chillHasAnyBote(this.chill) && this.chill.usuarios != null) {
            boolean isChillOwner;
            // A missing profile throws on reading nick, and the catch treats that as not the
            // owner.
            try {
                String nick = CAStorage.getProfile().nick;
                isChillOwner = this.chill.chiller.nick.equals(nick);
            } catch (Exception e) {
                e.printStackTrace();
                isChillOwner = false;
            }
            if (isChillOwner) {
                for (int i = 0; i < this.chill.usuarios.size(); i++) {
                    Chiller customer = this.chill.usuarios.get(i);
                    // The first user whose estado is "1" and whose estadoPago is anything but "1"
                    // is enough to show the button.
                    if (!customer.estadoPago.equals("1") && customer.estado.equals("1")) {
                        isVisibleBtnSendDiffusion = true;
                        break;
                    }
                }
            }
        }

        if(isVisibleBtnSendDiffusion){
            this.chillDetailFragment.getBtnDifusion().setVisibility(View.VISIBLE);
            this.chillDetailFragment.getBtnDifusion().setOnClickListener(this);
        }
    }

    /**
     * Copies the tags into a VXArrayList for the selector and makes them non-clickable. A null or
     * empty tag list hides the selector.
     */
    private void updateTags() {
        if (this.chill.tags != null && this.chill.tags.size() > 0) {
            this.chillDetailFragment.getCaSelectorFeaturesTags().setVisibility(View.VISIBLE);

            final VXArrayList vxArrayList = new VXArrayList();
            vxArrayList.addAll(this.chill.tags);

            this.chillDetailFragment.getCaSelectorFeaturesTags().setItems(vxArrayList);
            this.chillDetailFragment.getCaSelectorFeaturesTags().noClickableTags();
        } else {
            this.chillDetailFragment.getCaSelectorFeaturesTags().setVisibility(View.GONE);
        }
    }

    private void updateValuation(Chill chill) {
        // A null average shows empty text. Otherwise "/5" is appended, so 4 shows as "4/5".
        this.chillDetailFragment.getChillDetailPuntuation().setText(chill.valoracionMedia == null ? EMPTY_TEXT : chill.valoracionMedia + "/5");
    }

    /**
     * Top margin is the toolbar height plus activity_vertical_margin. The cast requires
     * MainActivity as host, and the toolbar height is 0 until it has been laid out.
     */
    private void addEditButtonMarginTop() {
        int topbar = ((MainActivity) this.chillDetailFragment.getActivity()).getToolbar().getHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.chillDetailFragment.getEditableButton().getLayoutParams();

        // The params object is changed in place without setLayoutParams, so the new margin applies
        // at the next layout pass.
        layoutParams.topMargin = topbar + (int) this.chillDetailFragment.getResources().getDimension(R.dimen.activity_vertical_margin);
    }

    /**
     * Reads the chill from the fragment, not the presenter field. The button shows only when the
     * fragment is editable and the chill has not finished.
     */
    private void configureEditButton() {
        if (this.chillDetailFragment.isEditable() && !this.chillDetailFragment.getChill().isFinishedChill()) {

            this.chillDetailFragment.getEditableButton().setVisibility(View.VISIBLE);
            this.chillDetailFragment.getEditableButton().setOnClickListener(this);
        }
    }

    /**
     * Users allowed by isChillerWithMapPermissions get the start marker. Others get the map at the
     * chill's coordinates with no marker.
     */
    private void initMap() {
        if (isChillerWithMapPermissions()) {
            this.mapManager = new MapManager(this.chillDetailFragment, this.chillDetailFragment.getMap(), this.chill.latitud, this.chill.longitud).withStartMarker();
        } else {
            this.mapManager = new MapManager(this.chillDetailFragment, this.chillDetailFragment.getMap(), this.chill.latitud, this.chill.longitud);
        }
    }

    /**
     * Titles the like item from the stored like value, with no toggling.
     */
    public void initMenuHeart() {
        if (this.chill != null) {
            // A like value of 1 means liked: the item offers Unlike.
            setCurrentWhiteHeart(this.chill.like == 1);
        }
    }

    /**
     * Shows validated guests in a grid, using NUMBER_OF_GUESTS_COLUMNS columns. The adapter gets
     * the canValidateQRs flag, and this presenter as its item click handler.
     */
    private void addGuestsToGridView() {

        final RecyclerView edGuestsGridList = this.chillDetailFragment.getEdGuestsGridList();

        if (edGuestsGridList != null) {
            edGuestsGridList.setLayoutManager(new GridLayoutManager(this.chillDetailFragment.getContext(), NUMBER_OF_GUESTS_COLUMNS));

            // With many guests, give the grid a fixed height and let it scroll
            if (this.chill.getUsuariosValidadosEnChill().size() > 21) {

                final Point dimenApp = ScreenUtils.getWindowSize(this.chillDetailFragment.getContext());

                int chillerWidth = dimenApp.x / NUMBER_OF_GUESTS_COLUMNS;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) edGuestsGridList.getLayoutParams();
                layoutParams.height = chillerWidth * 3;

                edGuestsGridList.setLayoutParams(layoutParams);
                edGuestsGridList.setNestedScrollingEnabled(true);
            }

            adapter = new ChillersDetailGridAdapter(this.chillDetailFragment, this.chill.getUsuariosValidadosEnChill(), canValidateQRs());
            adapter.setOnClickItem(this);

            edGuestsGridList.setAdapter(adapter);
        }
    }

    /**
     * Pushes the share screen for the given chill. It does nothing when the fragment has no
     * listener.
     */
    private void openShareList(final Chill chill) {
        if (this.chillDetailFragment.mListener != null) {
            final ShareChillFragment shareChillFragment = ShareChillFragment.newInstance(chill);
            this.chillDetailFragment.mListener.addFragment(shareChillFragment, FragmentAnimation.PUSH);
        }
    }

    /**
     * Handles the toolbar like and share items, and ignores any other id.
     */
    public void onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.action_like && this.chill != null) {

            // The word flips at once, before the server answers. The menu item stays disabled
            // until the LIKE_CHILL or UNLIKE_CHILL response re-enables it, so only one job is in
            // flight.
            switchHeartIconMenu();

            this.chillDetailFragment.getLikeMenuItem().setEnabled(false);

            // The job is chosen from the stored like value, which the title flip above does not
            // change. chill.like changes only when the server response arrives.
            if (this.chill.like != 1) {
                JobLike job = new JobLike("LIKE_CHILL", this.chill.idChills);
                E510Utils.getJobManager().addJobInBackground(job);
            } else {
                JobUnlike job = new JobUnlike("UNLIKE_CHILL", this.chill.idChills);
                E510Utils.getJobManager().addJobInBackground(job);
            }
        } else if (id == R.id.action_share) {
            openShareList(this.chill);
        }
    }

    private void openValuations() {
        if (this.chillDetailFragment.mListener != null) {
            final ValuationsFragment valuationsFragment = ValuationsFragment.newInstance(this.chill);
            this.chillDetailFragment.mListener.addFragment(valuationsFragment, FragmentAnimation.PUSH);
        }
    }

    /**
     * Dispatches on the id of the tapped view. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.chill_detail_valoration) {
            openValuations();
        } else if (id == R.id.chill_edit_profile) {
            if (ChillDetailPresenter.this.chillDetailFragment.mListener != null) {
                final NewChillFragment newChillFragment = NewChillFragment.newInstance(true, chill);
                ChillDetailPresenter.this.chillDetailFragment.mListener.addFragment(newChillFragment, FragmentAnimation.PUSH);
            }
        } else if (id == R.id.add_qr) {
            // Without camera permission it requests it with request code 2 instead of opening the
            // scanner.
            if (VXPermissionManager.hasCameraPermissions(this.chillDetailFragment.getActivity())) {
                if (ChillDetailPresenter.this.chillDetailFragment.mListener != null) {
                    final QRScannerFragment qrScannerFragment = QRScannerFragment.newInstance(this.chill);
                    this.chillDetailFragment.mListener.addFullFragment(qrScannerFragment);
                }
            } else {
                VXPermissionManager.requestCameraPermission(this.chillDetailFragment.getActivity(), 2);
            }
        }else if(id == R.id.btnDifusion) {
            // The hud is hidden by the SEND_CHILL_DIFUSION branch of onMessageEvent, which also
            // hides the button on success.
            chillDetailFragment.showHud();
            E510Utils.getJobManager().addJobInBackground(new JobSendDifusionChill("SEND_CHILL_DIFUSION", chill));

        }else if(id == R.id.layoutMuroChat){

            // The wall opens only for a user with a verified profile who owns the chill, or for a
            // chill that chillIsPaidAndShowFullInfo accepts, or for an admin. Others get an alert.
            if (!chillDetailFragment.hasUserProfile()) {
                this.chillDetailFragment.showCreateProfileDialog();
            } else if (!chillDetailFragment.isUserWithVerifiedProfile()) {
                this.chillDetailFragment.showAlertProfileNotVerified();
            } else {
                boolean isMyChill = false;
                // A missing profile or owner throws here, and isMyChill stays false.
                try {
                    final String userNick = CAStorage.getProfile().nick;
                    final String chillOwnerNick = this.chillDetailFragment.getChill().chiller.nick;
                    isMyChill = chillOwnerNick.equals(userNick);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(this.chillDetailFragment.getChill() != null &&
                        (isMyChill || this.chillDetailFragment.getChill().chillIsPaidAndShowFullInfo() || ChillApplication.INSTANCE.isAdmin)
                ){
                    if (this.chillDetailFragment.mListener != null) {
                        final ChillMuroFragment chillMuroFragment = ChillMuroFragment.newInstance(this.chillDetailFragment.getChill());
                        this.chillDetailFragment.mListener.addFragmentAnimated(chillMuroFragment);
                    }
                }else{
                    this.chillDetailFragment.showAlert(this.chillDetailFragment.getString(R.string.app_name),this.chillDetailFragment.getString(R.string.alert_muro_chill_only_asistentes) );
                }

            }


        }
    }

    /**
     * Grid squares carry a Chiller and description tags carry a SpannableTag. Anything else is
     * passed to the superclass.
     */
    @Override
    public void onClick(View view, Object object) {
        if (view.getId() == R.id.square) {
            final Chiller chillerForList = (Chiller) object;

            goToDetailChiller(chillerForList);
        } else if (object instanceof SpannableTag) {
            SpannableTag spannableTag = (SpannableTag) object;
            SpanableManager.doAction(this.chillDetailFragment, spannableTag, null);
        } else {
            super.onClick(view, object);
        }
    }

    /**
     * Clubs and partners open the club screen. Every other chiller, including one with a null
     * tipo, opens the chiller detail.
     */
    private void goToDetailChiller(final Chiller chiller) {
        if (chiller != null) {

            if (chiller.tipo != null && (chiller.tipo == Constants.SEX_CLUB || chiller.tipo == Constants.SEX_PARTNER)) {
                chillDetailFragment.mListener.addFragmentAnimated(ClubFragment.newInstance(chiller, false));
            } else {
                chillDetailFragment.mListener.addFragmentAnimated(ChillerDetailFragment.newInstanceFromChillers(chiller, false));
            }
        }
    }

    /**
     * Shows the opposite of the stored like value. It is used for the immediate flip when the like
     * item is tapped.
     */
    public void switchHeartIconMenu() {
        if (this.chill != null) {
            setCurrentWhiteHeart(this.chill.like != 1);
        }
    }

    /**
     * A true isLike means liked, so the item is titled Unlike. A false value titles it Like.
     */
    private void setCurrentWhiteHeart(boolean isLike) {
        if (isLike) {
            this.chillDetailFragment.getLikeMenuItem().setTitle(R.string.menu_unlike);
        } else {
            this.chillDetailFragment.getLikeMenuItem().setTitle(R.string.menu_like);
        }
    }

    public void onMessageEvent(final EventCode eventCode) {
        if (eventCode == EventCode.PERMISSION_LOCATION_GRANTED) {
            // mapManager is set only by initMap. Before the chill has loaded it is still null,
            // and the map is built later by initMap.
            if (this.mapManager != null) {
                this.mapManager.startMap();
            }
        }
    }

    /**
     * Receives LIKE_UPDATE events, including the one the like response branch below posts after
     * every LIKE_CHILL or UNLIKE_CHILL answer.
     */
    public void onMessageEvent(Like like) {
        if (like.getEventCode() == EventCode.LIKE_UPDATE) {
            // Runs on every LIKE_UPDATE. A failed like request leaves chill.like unchanged, so the
            // word returns to the stored state.
            setCurrentWhiteHeart(this.chill.like == 1);
        }
    }

    /**
     * After a successful state action, the state widget and address are redrawn from the current
     * chill, a success alert is shown and the chill lists are told to refresh. Any other code goes
     * to the fragment's generic handling.
     */
    private void actionStatusRefreshChill(final VXEventResponse response) {
        if (response.code == 0) {
            this.chillDetailFragment.getCaChillState().selectRightViewforState(this.chill);
            addressDataManager();

            showStatusSuccesAlert(response.senderCode, this.chill);

            EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));
        } else {
            this.chillDetailFragment.processResponse(response);
        }
    }

    /**
     * Routes job results by sender code. Any exception thrown while handling them is caught and
     * logged, and no error escapes to the bus.
     */
    @Override
    public void onMessageEvent(final VXEventResponse response) {

        try {

            if (response != null) {

                if ("LIKE_CHILL".equals(response.senderCode) || "UNLIKE_CHILL".equals(response.senderCode)) {
                    if (response.code == 0) {

                        if ("LIKE_CHILL".equals(response.senderCode)) {
                            this.chill.like = 1;
                            // numLikes is held as text, so it is parsed, changed and written back:
                            // "12" becomes "13" on like and "11" on unlike.
                            this.chill.numLikes = String.valueOf(Integer.valueOf(this.chill.numLikes) + 1);
                        } else if ("UNLIKE_CHILL".equals(response.senderCode)) {
                            this.chill.like = 0;
                            this.chill.numLikes = String.valueOf(Integer.valueOf(this.chill.numLikes) - 1);
                        }
                    }

                    // Posted whether or not the request succeeded, so the title always returns to
                    // the stored like value.
                    EventBus.getDefault().post(new Like(this.chill, EventCode.LIKE_UPDATE));

                    // Re-enables the item disabled in onOptionsItemSelected, allowing the next
                    // like or unlike.
                    this.chillDetailFragment.getLikeMenuItem().setEnabled(true);

                } else if ("I_WANT_GO_DETAIL".equals(response.senderCode) || "CANCEL_I_WANT_GO_DETAIL".equals(response.senderCode) ||
                        "ACCEPT_REQUEST_DETAIL".equals(response.senderCode) || "CANCEL_REQUEST_DETAIL".equals(response.senderCode) || "CANCEL_ASSISTANCE_DETAIL".equals(response.senderCode)
                        || "PAY_CHILL_DETAIL".equals(response.senderCode)) {
                    // Sender codes of the state actions, including payment completion via
                    // JobGetPaymentMethod. Code -6 offers a refetch, -20 shows the server's
                    // message, and the rest go to actionStatusRefreshChill.
                    this.chillDetailFragment.hideHud();

                    if (response.code == -6) {
                        this.chillDetailFragment.showAlert(this.chillDetailFragment.getString(R.string.info), this.chillDetailFragment.getString(R.string.alert_data_deprecated), this.chillDetailFragment.getString(R.string.update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting isFirstTime lets getData queue GET_CHILL again, with
                                // the id from getIdChill.
                                isFirstTime = true;
                                getData();
                            }
                        });
                    } else if (response.code == -20) {
                        String message = this.chillDetailFragment.getStringError(response.code);
                        message = response.code == -20 ? response.message : message;

                        this.chillDetailFragment.showAlert(this.chillDetailFragment.getString(R.string.attention), message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } else {
                        ChillDetailPresenter.this.actionStatusRefreshChill(response);
                    }
                } else if ("UPDATE_DETAIL_CHILL_VIEW".equals(response.senderCode)) {
                    // Replaces the chill and refills the views. The guest grid and map built by
                    // reloadData are not rebuilt.
                    ChillDetailPresenter.this.chill = (Chill)response.object;
                    this.addValuesInView();

                }else if ("UPDATE_DETAIL_CHILL_VIEW_WITHOUT_CHILL".equals(response.senderCode)) {
                    // Refreshes the grid rows without replacing the chill. The adapter is null
                    // until the chill has loaded.
                    if (this.adapter != null) {
                        this.adapter.notifyDataSetChanged();
                    }
                } else if ("UPDATE_DETAIL_CHILL_VALUATION".equals(response.senderCode)) {
                    // Replaces the chill but redraws only the average valuation.
                    ChillDetailPresenter.this.chill = (Chill) response.object;

                    updateValuation(this.chill);
                }else if ("PAY_GET_PARAMS".equals(response.senderCode)) {
                    // Starts the card payment only when the server returned a token. The listener
                    // queues JobGetPaymentMethod with sender "PAY_CHILL_DETAIL", whose answer
                    // returns through the state-action branch above.
                    chillDetailFragment.hideHud();
                    PaymentToken payment = (PaymentToken) response.object;
                    Chill myChill = this.chillDetailFragment.getChill();
                    NumberUtils.roundAvoid(ChillManager.getBoteForChill(myChill) + ChillManager.getGastoForChill(myChill),2);
                    if(payment.tokenST != null){

                        paymentListener = new PaymentListener() {
                            @Override
                            public void onPaymentReceived(final String idToken) {

                                ChillDetailPresenter.this.getBaseFragment().showHud();
                                final JobGetPaymentMethod jobGetPaymentMethod = new JobGetPaymentMethod("PAY_CHILL_DETAIL", idToken, getChillSelectedForPay(), "st");
                                E510Utils.getJobManager().addJobInBackground(jobGetPaymentMethod);
                            }

                            @Override
                            public void onPaymentError(final String message) {
                                ChillDetailPresenter.this.getBaseFragment().showAlert(message);
                            }
                        };

                        Intent intent = new Intent(getBaseFragment().getActivity(), PaymentStripeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The payment screen gets the public key under "PLATFORM_PAY" and the
                        // token under "KEY_TOKEN".
                        intent.putExtra("PLATFORM_PAY", payment.publicKeyST);
                        intent.putExtra("KEY_TOKEN",payment.tokenST);
                        getBaseFragment().startActivity(intent);

                        PaymentStripeActivity.paymentListener = paymentListener;
                    }


                } else if("GET_CHILL".equals(response.senderCode)) {
                    this.chillDetailFragment.hideHud();
                    if(response.code == 0){
                        // On success the fetched chill is stored in the fragment and in the shared
                        // chill lists. reloadData then takes the filled-view path because chill is
                        // no longer null.
                        this.chill = (Chill) response.object;
                        this.chillDetailFragment.setChill(this.chill);
                        DataManager.updateChillInAllChillList(this.chill);
                        this.reloadData();
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));
                    }else{
                        String message = this.chillDetailFragment.getStringError(response.code);
                        message = response.code == -20 ? response.message : message;

                        // A failed fetch leaves the screen without data, so dismissing the alert
                        // closes the fragment.
                        this.chillDetailFragment.showAlert(this.chillDetailFragment.getString(R.string.attention), message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChillDetailPresenter.this.chillDetailFragment.closeThis();
                            }
                        });
                    }
                }
                else if("SEND_CHILL_DIFUSION".equals(response.senderCode)){
                    // On success the diffusion button is hidden. On failure it stays so the user
                    // can retry after the alert.
                    this.chillDetailFragment.hideHud();
                    if(response.code == 0){
                        this.chillDetailFragment.getBtnDifusion().setVisibility(View.GONE);
                    }else{
                        String message = this.chillDetailFragment.getStringError(response.code);
                        message = response.code == -20 ? response.message : message;

                        this.chillDetailFragment.showAlert(this.chillDetailFragment.getString(R.string.attention), message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception ex) {
            LogUtil.logE(TAG, "onMessageEvent: " + ex.getMessage(), ex);
        }
    }

    /**
     * Each StateClick handler opens the inherited bottom sheet that fits the tapped state, for the
     * current chill, and does nothing while the chill is null.
     */
    @Override
    public void clickOnIWantGo() {
        if (this.chill != null) {
            // Open bottom sheet for selected chill
            openBottomSheetToChillSelected(getBottomSheetForIWantGoOptions(), this.chill);
        }
    }

    @Override
    public void clickCancelRequestIWantGo() {
        if (this.chill != null) {
            // Open bottom sheet for selected chill
            openBottomSheetToChillSelected(getBottomSheetCancelRequestIWantGo(), this.chill);
        }
    }

    @Override
    public void clickOnAccepted() {
        if (this.chill != null) {
            // Open bottom sheet for selected chill
            openBottomSheetToChillSelected(getBottomSheetAcceptOptions(!this.chill.isChillFree()), this.chill);
        }
    }

    @Override
    public void clickOnPendingAcceptByGuest() {
        if (this.chill != null) {
            // Open bottom sheet for selected chill
            openBottomSheetToChillSelected(getBottomSheetForPendingAcceptByGuestOptions(), this.chill);
        }
    }

    @Override
    public void clickOnRejectedByGuest() {
        if (this.chill != null) {
            getBottomSheetForRejectedOptions();
        }
    }
}
