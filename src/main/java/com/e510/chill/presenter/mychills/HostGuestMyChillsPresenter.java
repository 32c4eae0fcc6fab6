/*
 * Drives the list of the user's own chills, shown as host or as guest depending on the fragment's
 * view type. initRecyclerView must run first. It creates the backing list and adapter and wires
 * row, state and guest clicks to this presenter. It also makes swipe-to-refresh queue a fetch job
 * using the user's coordinates, and loads the cached list from the application object. updateData
 * copies the hosted or the invited cached list into the adapter. verifyAndUpdateFragmentView shows
 * an empty-state message when nothing is listed. Clicks are routed by view id to detail, edit,
 * wall, rating, share or option sheets.
 */
package com.e510.chill.presenter.mychills;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetMyChills;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Like;
import com.e510.chill.model.SpannableTag;
import com.e510.chill.presenter.chills.BaseChillPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.LocationUtils;
import com.e510.chill.view.adapter.ChillsRecyclerListAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.custom.chillState.StateClickInList;
import com.e510.chill.view.custom.tagSpannable.SpanableManager;
import com.e510.chill.view.fragment.chills.ChillDetailFragment;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.chill.view.fragment.mychills.HostGuestMyChillsFragment;
import com.e510.chill.view.fragment.wall.ChillMuroFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;

import java.util.ArrayList;

public class HostGuestMyChillsPresenter extends BaseChillPresenter implements View.OnClickListener, OnClickItem,
        StateClickInList {

    /**
     * Kept alongside the base presenter's reference to reach the view type, message views and
     * listener of this screen.
     */
    public HostGuestMyChillsFragment hostChillsFragment;
    /**
     * Backing list handed to the adapter; it is null until initRecyclerView runs, so updateData
     * before then would fail. Each update clears and refills it rather than replacing it.
     */
    private VXArrayList myChills;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static final String TAG = LogUtil.makeLogTag(HostGuestMyChillsPresenter.class);
    /**
     * Action codes carried by the three guest bottom-sheet items, in the order the items are
     * listed.
     */
    private static final int BOTTOM_SHEET_ASSIST = 0;
    private static final int BOTTOM_SHEET_NO_ASSIST = 1;
    private static final int BOTTOM_SHEET_CANCEL = 2;

    /**
     * Holds the guest sheet last opened; a fresh one is taken from MyBottomSheetDialog.getInstance
     * on every open.
     */
    private MyBottomSheetDialog myBottomSheetDialog;

    public HostGuestMyChillsPresenter(HostGuestMyChillsFragment hostChillsFragment) {
        super(hostChillsFragment);
        this.hostChillsFragment = hostChillsFragment;
    }

    /**
     * Init Recycler view in the fragment.
     * @param recyclerView recycler.
     */

    public void initRecyclerView(RecyclerView recyclerView){
        Context context = hostChillsFragment.getContext();
        swipeRefreshLayout = hostChillsFragment.getSwipeRefreshLayout();

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        myChills = new VXArrayList();

        // Guest view rows get an adapter without the edit button; every other view type keeps it.
        if (hostChillsFragment.getMyChillsViewType() == Constants.GUEST_MY_CHILLS_FRAGMENT){
            setChillsRecyclerListAdapter(new ChillsRecyclerListAdapter(context, myChills, hostChillsFragment.getMyChillsViewType())
                    .withoutEditButton());
        }else {
            setChillsRecyclerListAdapter(new ChillsRecyclerListAdapter(context, myChills, hostChillsFragment.getMyChillsViewType
                    ()));
        }

        getChillsRecyclerListAdapter().setOnClickItem(this);
        getChillsRecyclerListAdapter().setStateClickInList(this);
        recyclerView.setAdapter(getChillsRecyclerListAdapter());
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pulling to refresh only queues the fetch job; nothing here touches the list or stops the
        // refresh indicator.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                throwGetDataAPI();
            }
        });

        initOnGuestsClickListener();
        // The cached list is shown right away, before any refresh has run.
        updateData();

        // While the fragment is waiting for a job to finish, the empty-state check is skipped
        // here.
        if (!hostChillsFragment.isWaitForJobFinishedToUpdateView()){
            verifyAndUpdateFragmentView();
        }
    }


    /**
     * Throw service to retrieve new data for to chills
     */

    private void throwGetDataAPI() {
        // Reads the stored coordinates under LATITUDE and LONGITUDE and passes them to the job
        // tagged GET_MY_CHILLS; the casts expect both values to be strings.
        VXArrayList latLon = LocationUtils.getUserLatLong(hostChillsFragment.getContext());
        E510Utils.getJobManager()
                .addJobInBackground(
                        new JobGetMyChills("GET_MY_CHILLS", (String) latLon.get("LATITUDE"), (String) latLon.get("LONGITUDE")));
    }

    /**
     * Detect if that instance of fragment in guest chill fragment
     * @return if that instance is guest chill fragment.
     */

    private boolean isThisFragmentGuestMyChillFragment(){
        return hostChillsFragment.getMyChillsViewType() == Constants.GUEST_MY_CHILLS_FRAGMENT;
    }


    /**
     * If not chill in the host view fragment, display a mesagge in the view.
     */

    public void verifyAndUpdateFragmentView(){

        // An empty adapter shows the message layout with host or guest text; any other view type
        // gets the layout with its text unchanged. A non-empty adapter hides it.
        if (getChillsRecyclerListAdapter().getItemCount() == 0){

            int typeFragment = hostChillsFragment.getMyChillsViewType();

            hostChillsFragment.getMessageLayout().setVisibility(View.VISIBLE);

            if (typeFragment == Constants.HOST_MY_CHILLS_FRAGMENT){

                setMessageWithListIsEmpty(R.string.without_chills_title, R.string.without_chills_description);

            }else if (typeFragment == Constants.GUEST_MY_CHILLS_FRAGMENT){

                setMessageWithListIsEmpty(R.string.without_invitation_chills_title, R.string.without_invitation_chills_description);

            }

        }else {

            hostChillsFragment.getMessageLayout().setVisibility(View.GONE);

        }
    }

    private void setMessageWithListIsEmpty(int titleResId, int descriptionResId){
        hostChillsFragment.getMessageTitle().setText(titleResId);
        hostChillsFragment.getMessageDescription().setText(descriptionResId);
    }

    private void initOnGuestsClickListener(){
        getChillsRecyclerListAdapter().setOnGuestClickItem(this);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.guests){

            if (hostChillsFragment.mListener != null){


            }

        }

    }

    /**
     * Open detail selected chill
     * @param chill selected.
     */
    @Override
    public void openChillDetail(Chill chill) {

        // Only the host view opens an editable detail, and only for a chill that is not cancelled.
        // For example, a cancelled chill in the host view, or any chill in the guest view, opens
        // read-only. Nothing opens when the fragment has no listener.
        if (hostChillsFragment.mListener != null){

            ChillDetailFragment chillDetailFragment;

            if (hostChillsFragment.getMyChillsViewType() == Constants.HOST_MY_CHILLS_FRAGMENT && !chill.isCanceledChill()){
                chillDetailFragment = ChillDetailFragment.newInstanceEditable(chill);
            }else {
                chillDetailFragment = ChillDetailFragment.newInstance(chill);
            }

            hostChillsFragment.mListener.addFragment(chillDetailFragment, FragmentAnimation.PUSH);
        }

    }

    @Override
    public void onClick(View v, Object object) {

        // Dispatches by the clicked view's id, with the object being the row's chill for the
        // chill-specific ids. A SpannableTag is recognised by type only after every id check
        // fails. Unmatched clicks go to the base presenter.
        int id = v.getId();
        if (id == R.id.chill_parent_row ){
            openChillDetail((Chill) object);
        }

        else if (id == R.id.chill_state_layout_parent){
            openBottomSheetGuestDialog();
        }

        else if (id == R.id.chill_edit_profile){
            // Opens the chill form in edit mode for this chill. This happens only when there is a
            // listener and the object really is a Chill.
            if (hostChillsFragment.mListener != null && object != null && object instanceof Chill){
                hostChillsFragment.mListener.addFragmentAnimated(NewChillFragment.newInstance(true, (Chill) object));
            }
        }
        else if (id == R.id.chill_like) {
            updateLikeIconAndNumber((Chill) object);
        }

        else if (id == R.id.chill_muro){
            // The wall needs a profile and then a verified profile; each missing step shows its
            // own dialog and stops.
            if (!hostChillsFragment.hasUserProfile()) {
                hostChillsFragment.showCreateProfileDialog();
            }else if (!hostChillsFragment.isUserWithVerifiedProfile()){
                hostChillsFragment.showAlertProfileNotVerified();
            }
            else {
                Chill chill = (Chill) object;

                boolean isUserChiller = false;

                // Any failure reading the stored profile nick or the owner's nick leaves
                // isUserChiller false. Access then depends on the other two conditions.
                try {
                    String nickUser = CAStorage.getProfile().nick;
                    isUserChiller = chill.chiller.nick.equals(nickUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The owner, a paid chill showing full info, or an admin opens the wall; anyone
                // else gets an alert.
                if (isUserChiller || chill.chillIsPaidAndShowFullInfo() || ChillApplication.INSTANCE.isAdmin) {

                    if (hostChillsFragment.mListener != null) {
                        hostChillsFragment.mListener.addFragmentAnimated(ChillMuroFragment.newInstance(chill));
                    }
                }else{
                    hostChillsFragment.showAlert(hostChillsFragment.getString(R.string.app_name),hostChillsFragment.getString(R.string.alert_muro_chill_only_asistentes));
                }

            }
        }

        else if (id == R.id.chill_valoration) {
            openValuations((Chill) object);
        }

        else if (id == R.id.event_shared) {
            openShareList((Chill)object);
        }
        else if (id == R.id.more_menu){
            openBottomSheetToChillSelected(getBottomSheetForMoreOptions(), (Chill) object);
        }
        else if (object instanceof SpannableTag) {
            SpannableTag spannableTag = (SpannableTag) object;
            SpanableManager.doAction(hostChillsFragment, spannableTag, null);
        }
        else {
            super.onClick(v, object);
        }
    }

    @Override
    public void onMessageEvent(Like like) {
        super.onMessageEvent(like);
    }

    /**
     * Open BottomSheetDialog (Bottom SHeet Like menu)
     */

    private void openBottomSheetGuestDialog(){

        // The assist sheet opens only in the guest view; in the host view a state-area click does
        // nothing here. Item clicks on the sheet come back to this presenter.
        if (hostChillsFragment.getMyChillsViewType() == Constants.GUEST_MY_CHILLS_FRAGMENT){
            myBottomSheetDialog = MyBottomSheetDialog.getInstance(hostChillsFragment.getContext(),
                    getBottomSheetItems(), "VAGRounded-Light.otf");

            myBottomSheetDialog.setOnClickItem(this);
            myBottomSheetDialog.show();
        }

    }

    /**
     * Create items in the bottom sheet dialog
     * @return Array list bottom sheet items
     */

    private ArrayList<BottomSheetItem> getBottomSheetItems() {

        Resources resources = hostChillsFragment.getResources();

        // Three items in fixed order: assist, no-assist, cancel. Each carries its action code and
        // the same colour.
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();

        BottomSheetItem myPhotos = new BottomSheetItem(resources.getString(R.string.assist), R.color
                .colorPrimaryRed, BOTTOM_SHEET_ASSIST);
        bottomSheetItems.add(myPhotos);

        BottomSheetItem likeEvents = new BottomSheetItem(resources.getString(R.string.no_assist), R
                .color.colorPrimaryRed, BOTTOM_SHEET_NO_ASSIST);
        bottomSheetItems.add(likeEvents);

        BottomSheetItem dislikeEvents = new BottomSheetItem(resources.getString(R.string.cancel), R
                .color.colorPrimaryRed, BOTTOM_SHEET_CANCEL);
        bottomSheetItems.add(dislikeEvents);

        return bottomSheetItems;
    }

    /**
     * Update view from a new data array list
     * @param data array list to be udpate the view.
     */

    public void updateData(VXArrayList data){
        // Clears and refills the list instead of replacing it, so the adapter keeps the same list
        // object. A null source leaves the list empty.
        myChills.clear();

        if (data != null){
            myChills.addAll(data);
        }

        getChillsRecyclerListAdapter().setChillsList(myChills);
    }

    /**
     * Update data from a global data depending of view fragment (MY CHILLS FRAGMENT)
     */

    public void updateData(){

        // The host view reads the hosted chills cached in the application object; the guest view
        // reads the invited ones.
        if (!isThisFragmentGuestMyChillFragment()){
            updateData(ChillApplication.INSTANCE.myChills);
        }else {
            updateData(ChillApplication.INSTANCE.myChillsInvited);
        }
    }

    @Override

    public void onMessageEvent(VXEventResponse apiResponse) {
        // Events without a sender code are ignored. An exception from the parent handler is logged
        // instead of propagating.
        try {
            if (apiResponse.senderCode != null) {
                super.onMessageEvent(apiResponse);
            }
        } catch (Exception e) {

            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);

        }
    }

    /**
     * Each chill-state callback opens the option sheet matching the row's state for the given
     * chill.
     */
    @Override
    public void clickOnIWantGo(Object object) {

        openBottomSheetToChillSelected(getBottomSheetForIWantGoOptions(), (Chill)object);

    }

    @Override
    public void clickCancelRequestIWantGo(Object object) {
        openBottomSheetToChillSelected(getBottomSheetCancelRequestIWantGo(), (Chill)object);
    }

    @Override
    public void clickOnAccepted(Object object) {

        // A chill whose owner type equals the sex-club constant gets the party sheet; any other
        // gets the regular one. removeColDesc starts true and turns false for a free chill. For
        // example, a free chill from a club owner opens the party sheet with false. A null object
        // keeps both defaults and opens the regular sheet with true.
        boolean isParty = false;
        boolean removeColDesc = true;

        if (object != null && object instanceof Chill){
            if (((Chill) object).chiller != null) {
                if (((Chill) object).chiller.tipo != null && ((Chill) object).chiller.tipo==Constants.SEX_CLUB){
                    isParty = true;
                }
            }
            if (((Chill) object).isChillFree()){
                removeColDesc = false;
            }
        }

        if (isParty){
            openBottomSheetToChillSelected(getBottomSheetAcceptOptionsParty(removeColDesc),(Chill)object);
        }else {
            openBottomSheetToChillSelected(getBottomSheetAcceptOptions(removeColDesc),(Chill)object);
        }
    }

    @Override
    public void clickOnPendingAcceptByGuest(Object object) {
        openBottomSheetToChillSelected(getBottomSheetForPendingAcceptByGuestOptions(), (Chill)object);
    }

    @Override
    public void clickOnRejectedByGuest(Object object) {
        openBottomSheetToChillSelected(getBottomSheetForRejectedOptions(), (Chill)object);
    }
}
