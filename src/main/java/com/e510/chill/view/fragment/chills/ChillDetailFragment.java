/*
 * Shows the details of one chill. It binds the layout's views into fields and passes display
 * logic, the options menu, bus events and activity results to a ChillDetailPresenter, which works
 * through the public getters and setters. There are three factories: one takes a Chill, one takes
 * a Chill marked editable, and one takes only a reference id with no Chill. The embedded MapView
 * gets each fragment lifecycle callback forwarded, as the Maps SDK requires. The presenter is
 * created only at the end of onCreateView, so the menu, events, options and activity results all
 * depend on the fragment having been built with arguments.
 */
package com.e510.chill.view.fragment.chills;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Like;
import com.e510.chill.presenter.chills.ChillDetailPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.custom.CASelectorFeatures;
import com.e510.chill.view.custom.chillState.CAChillState;
import com.e510.chill.view.custom.tagSpannable.TagSpannableTextView;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillDetailFragment extends CABaseFragment {

    /**
     * Returns true because the three onMessageEvent subscribers at the end rely on bus delivery.
     */
    public boolean needEventBus() { return true; }

    public boolean isSecondLevel() {
        return true;
    }

    private static final String TAG = LogUtil.makeLogTag(ChillDetailFragment.class);
    private static final String CHILL_KEY = "Chill";
    private static final String EDITABLE_KEY = "EDITABLE_KEY";
    private static final String ID_CHILL_REF_KEY = "ID_CHILL_REF_KEY";

    private RecyclerView edGuestsGridList;
    private MapView map;
    private GoogleMap googleMap;
    private ImageView chillDetailImg;
    private TextView chillDetailTitle;
    private TextView chillDetailDistance;
    private TextView chillDetailDateStart;
    private TextView chillDetailDateEnd;
    private TagSpannableTextView chillDetailDescription;
    private TextView txtAddress;
    private TextView txtAddressInfo;
    private TextView txtCollection;
    private TextView txtBoldCollection;
    private TextView txtExpandedAddress;
    private CAChillState caChillState;
    private TextView chillDetailNumGuests;
    private TextView chillDetailPuntuation;
    private RelativeLayout chillDetailValoration;
    private CardView editableButton;
    private Chill chill;
    /**
     * Non-null only when the fragment was built by newInstanceWithIdChillRef, which passes no
     * Chill.
     */
    private String idChillRef;
    private ChillDetailPresenter chillDetailPresenter;
    /**
     * True only for fragments built by newInstanceEditable.
     */
    private boolean editable;
    /**
     * Replaced on every menu creation so the presenter can change the heart item of the current
     * menu.
     */
    private MenuItem likeMenuItem;

    private CASelectorFeatures caSelectorFeaturesTags;
    private TextView txtCountMuroChat;
    private RelativeLayout layoutMuroChat;

    private View viewNoData;
    private FloatingActionButton btnQR;
    private FloatingActionButton btnDifusion;
    /**
     * Copied from ChillApplication.isSwingerApp() in onCreate and exposed for the presenter.
     */
    private boolean multiPrice;

    /**
     * The view getters below return null until onCreateView binds the fields.
     */
    public boolean isMultiPrice() {
        return multiPrice;
    }

    public CASelectorFeatures getCaSelectorFeaturesTags() {
        return caSelectorFeaturesTags;
    }

    public View getViewNoData() {
        return viewNoData;
    }

    public TextView getTxtBoldCollection() {
        return txtBoldCollection;
    }

    public TextView getTxtCollection() {
        return txtCollection;
    }

    public TextView getTxtExpandedAddress() {
        return txtExpandedAddress;
    }

    public TextView getTxtAddress() {
        return txtAddress;
    }

    public TextView getTxtAddressInfo() {
        return txtAddressInfo;
    }

    public CardView getEditableButton() {
        return editableButton;
    }

    public FloatingActionButton getBtnQR() {
        return btnQR;
    }

    public FloatingActionButton getBtnDifusion() {
        return btnDifusion;
    }

    public boolean isEditable() {
        return editable;
    }

    public MenuItem getLikeMenuItem() {
        return likeMenuItem;
    }

    public void setLikeMenuItem(MenuItem likeMenuItem) {
        this.likeMenuItem = likeMenuItem;
    }

    public RelativeLayout getChillDetailValoration() {
        return chillDetailValoration;
    }

    public TextView getChillDetailPuntuation() {
        return chillDetailPuntuation;
    }

    public RelativeLayout getLayoutMuroChat() {
        return layoutMuroChat;
    }

    public TextView getTxtCountMuroChat() {
        return txtCountMuroChat;
    }

    public TextView getChillDetailNumGuests() {
        return chillDetailNumGuests;
    }

    public ImageView getChillDetailImg() {
        return chillDetailImg;
    }

    public TextView getChillDetailTitle() {
        return chillDetailTitle;
    }

    public TextView getChillDetailDistance() {
        return chillDetailDistance;
    }

    public CAChillState getCaChillState() {
        return caChillState;
    }

    public TextView getChillDetailDateStart() {
        return chillDetailDateStart;
    }

    public TextView getChillDetailDateEnd() {
        return chillDetailDateEnd;
    }

    public TagSpannableTextView getChillDetailDescription() {
        return chillDetailDescription;
    }

    public RecyclerView getEdGuestsGridList() {
        return edGuestsGridList;
    }

    public MapView getMap() {
        return map;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public Chill getChill() {
        return chill;
    }

    public void setChill(Chill chill) {
        this.chill = chill;
    }

    public String getIdChillRef() {
        return idChillRef;
    }

    /**
     * Returns the empty string resource; the visible title comes from getTitleNavigation.
     */
    public int getTitleId(){
        return R.string.empty;
    }

    /**
     * Uses the chill owner's nick as the navigation title. It is empty while no Chill is set, for
     * example when the fragment was opened by reference id.
     */
    public String getTitleNavigation() {
        if(chill != null){
            return chill.chiller.nick;
        }
        return "";
    }

    /**
     * When this screen comes back to the front, it resets the shared toolbar: primary colour,
     * default height, a hidden floating button with the add icon and no text, and this chill's
     * title. It assumes the host is a MainActivity.
     */
    @Override
    public void onBecomeFrontFromBackPressed() {
        if (mListener != null) {
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
            MainActivity ma = (MainActivity) getActivity();

            ma.getMainActivityPresenter().resizeToolbarToDefaultHeight();
            ma.getMainActivityPresenter().hideFloatingToolbarButton();
            ma.getMainActivityPresenter().setFloatingToolbarButtonIcon(R.drawable.add);
            ma.getMainActivityPresenter().setFloatingToolbarButtonText("");

            mListener.setTitleNavigationBar(getTitleNavigation());
        }
    }

    /**
     * Each factory writes all three keys, so onCreateView always reads values the factory set.
     */
    public static ChillDetailFragment newInstance(Chill chill) {
        ChillDetailFragment fragment = new ChillDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHILL_KEY, chill);
        args.putBoolean(EDITABLE_KEY, false);
        args.putString(ID_CHILL_REF_KEY, null);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChillDetailFragment newInstanceWithIdChillRef(String idChillRef) {
        ChillDetailFragment fragment = new ChillDetailFragment();
        Bundle args = new Bundle();
        // No Chill is passed here, so the chill field starts null and only idChillRef identifies
        // what to show.
        args.putParcelable(CHILL_KEY, null);
        args.putBoolean(EDITABLE_KEY, false);
        args.putString(ID_CHILL_REF_KEY, idChillRef);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChillDetailFragment newInstanceEditable(Chill chill) {
        ChillDetailFragment fragment = new ChillDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHILL_KEY, chill);
        args.putBoolean(EDITABLE_KEY, true);
        args.putString(ID_CHILL_REF_KEY, null);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read once per fragment creation; onCreateView also checks isSwingerApp directly when
        // deciding whether to show the description.
        multiPrice = ChillApplication.isSwingerApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chill_detail, container, false);

        chillDetailDescription = rootView.findViewById(R.id.chill_detail_message);
        edGuestsGridList = rootView.findViewById(R.id.event_detail_guests_list);
        map = rootView.findViewById(R.id.chill_detail_map);
        chillDetailImg = rootView.findViewById(R.id.chill_detail_img);
        chillDetailTitle = rootView.findViewById(R.id.chill_detail_title);
        chillDetailDistance = rootView.findViewById(R.id.chill_detail_distance);
        caChillState = rootView.findViewById(R.id.state_chill);
        chillDetailDateStart = rootView.findViewById(R.id.chill_detail_date_start);
        chillDetailDateEnd = rootView.findViewById(R.id.chill_detail_date_end);
        chillDetailNumGuests = rootView.findViewById(R.id.chill_detail_num_guests);
        chillDetailPuntuation = rootView.findViewById(R.id.chill_detail_puntuation);
        chillDetailValoration = rootView.findViewById(R.id.chill_detail_valoration);
        editableButton = rootView.findViewById(R.id.chill_edit_profile);
        txtAddress = rootView.findViewById(R.id.chill_detail_address);
        txtAddressInfo = rootView.findViewById(R.id.chill_detail_address_info);
        txtCollection = rootView.findViewById(R.id.chill_detail_collection);
        txtExpandedAddress = rootView.findViewById(R.id.chill_detail_expandes_address);
        txtBoldCollection = rootView.findViewById(R.id.text_collection);
        viewNoData = rootView.findViewById(R.id.layout_no_data);
        caSelectorFeaturesTags = rootView.findViewById(R.id.caSFTags);
        btnQR = rootView.findViewById(R.id.add_qr);
        btnDifusion = rootView.findViewById(R.id.btnDifusion);
        layoutMuroChat = rootView.findViewById(R.id.layoutMuroChat);
        txtCountMuroChat = rootView.findViewById(R.id.txtCountMuro);

        FontUtils.setStandarTypeValueText(rootView, getContext());
        FontUtils.setTypeValueText(txtBoldCollection, "VAGRounded-Bold.otf", getContext());
        FontUtils.setTypeValueText(txtCollection, "VAGRounded-Bold.otf", getContext());

        // The Maps SDK is initialised before the MapView receives onCreate. The saved state is
        // passed along so the map can restore its own state.
        MapsInitializer.initialize(getActivity());
        map.onCreate(savedInstanceState);

        // The description view is shown only in the swinger build.
        if (!ChillApplication.isSwingerApp()) {
            chillDetailDescription.setVisibility(View.GONE);
        }

        // init, and so the presenter, runs only when arguments exist. Every later callback that
        // calls chillDetailPresenter needs a fragment made by one of the factories.
        if (getArguments() != null) {
            chill = getArguments().getParcelable(CHILL_KEY);
            editable = getArguments().getBoolean(EDITABLE_KEY);
            idChillRef = getArguments().getString(ID_CHILL_REF_KEY);
            init();
        }
        return rootView;
    }

    private void init() {
        // For a chill whose owner's tipo equals Constants.SEX_CLUB, the collection label is
        // changed to the ticket wording.
        if(chill != null && chill.chiller != null && chill.chiller.tipo != null && chill.chiller.tipo==Constants.SEX_CLUB){
            txtBoldCollection.setText(R.string.collection_ticket_colon);
        }

        // The presenter is created last, after every view field has been bound.
        chillDetailPresenter = new ChillDetailPresenter(this);
    }

    /**
     * The menu is cleared, this screen's menu is inflated and its like item is kept. The presenter
     * then sets the heart state. Any exception is logged instead of propagating.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.clear();

            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_chill_detail, menu);
            setLikeMenuItem(menu.findItem(R.id.action_like));
            chillDetailPresenter.initMenuHeart();
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /**
     * The MapView lifecycle forwarding below is null-guarded in case a callback runs without a
     * bound map.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (map != null) {
            map.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (map != null) {
            map.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (map != null) {
            map.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map belongs to the view hierarchy, so it is destroyed with the view rather than with
        // the fragment.
        if (map != null) {
            map.onDestroy();
        }
    }

    /**
     * The presenter handles the selected item. The value returned comes from the base class's
     * onContextItemSelected, not from the presenter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        chillDetailPresenter.onOptionsItemSelected(item);

        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        // Unlike the other callbacks, onResume passes the event to the map before calling super.
        if (map != null) {
            map.onResume();
        }
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (map != null) {
            map.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) {
            map.onSaveInstanceState(outState);
        }
    }

    /**
     * The event bus chooses among these three subscribers by parameter type. Each one forwards its
     * event unchanged to the presenter on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCode event) {
        chillDetailPresenter.onMessageEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Like event) {
        chillDetailPresenter.onMessageEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        chillDetailPresenter.onMessageEvent(event);
    }

    /**
     * Results from activities started through this fragment are handed to the presenter after the
     * base handling runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        chillDetailPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
