/*
 * Presenter for chill lists, built on StatusChillPresenter. It opens the detail, valuations and
 * share screens through the fragment's listener, sends like and unlike jobs and reconciles the
 * list adapter when their results come back as events, and adds a report option to the bottom
 * sheet. A like works in two steps: updateLikeIconAndNumber locks the item's button, toggles it
 * locally and queues a background job, then manageLikeResponse syncs the item, stores it in
 * DataManager and unlocks the button. The adapter must be set through setChillsRecyclerListAdapter
 * first. Bottom-sheet flags not handled here go to the parent.
 */
package com.e510.chill.presenter.chills;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobLike;
import com.e510.chill.manager.jobs.backend.JobUnlike;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Like;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DataManager;
import com.e510.chill.view.adapter.ChillsRecyclerListAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.chills.ChillDetailFragment;
import com.e510.chill.view.fragment.chills.ShareChillFragment;
import com.e510.chill.view.fragment.chills.ValuationsFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ShareUtils;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;

import java.util.ArrayList;

public class BaseChillPresenter extends StatusChillPresenter {

    private static final String TAG = LogUtil.makeLogTag(BaseChillPresenter.class);

    /**
     * Adapter shared by the like handlers. While it is null, like taps queue no job and like
     * responses change nothing.
     */
    private ChillsRecyclerListAdapter chillsRecyclerListAdapter;

    /**
     * Flag carried by the report entry of the more-options sheet and matched in
     * doBottomSheetAction. The cancel entry carries -1, which falls through to the parent handler.
     */
    protected static final int BOTTOM_SHEET_REPORT_CHILL = 100;

    public BaseChillPresenter(CABaseFragment caBaseFragment) {
        super(caBaseFragment);
    }

    protected void setChillsRecyclerListAdapter(ChillsRecyclerListAdapter chillsRecyclerListAdapter) {
        this.chillsRecyclerListAdapter = chillsRecyclerListAdapter;
    }

    protected ChillsRecyclerListAdapter getChillsRecyclerListAdapter() {
        return chillsRecyclerListAdapter;
    }

    /**
     * Each open method pushes a new fragment for the chill only when the fragment has a listener
     * attached. With no listener the call does nothing.
     */
    protected void openValuations(Chill chill) {
        if (getBaseFragment().mListener != null) {
            getBaseFragment().mListener.addFragmentAnimated(ValuationsFragment.newInstance(chill));
        }
    }

    protected void openShareList(Chill chill) {
        if (getBaseFragment().mListener != null) {
            getBaseFragment().mListener.addFragmentAnimated(ShareChillFragment.newInstance(chill));
        }
    }

    protected void openChillDetail(Chill chill) {
        if (getBaseFragment().mListener != null) {
            getBaseFragment().mListener.addFragmentAnimated(ChillDetailFragment.newInstance(chill));
        }
    }

    /**
     * The button stays locked until manageLikeResponse unlocks it after the job's result event.
     * The job type depends on chill.like: a value of 1 queues an unlike, and any other value
     * queues a like. The sender code given to the job is what onMessageEvent matches to route the
     * result back here.
     */
    protected void updateLikeIconAndNumber(Chill chill) {
        if (chillsRecyclerListAdapter != null) {
            chillsRecyclerListAdapter.lockLikeButton(String.valueOf(chill.idChills));
            chillsRecyclerListAdapter.switchLike(chill.idChills);

            if (chill.like != 1) {
                E510Utils.getJobManager().addJobInBackground(new JobLike("LIKE_CHILL", chill.idChills));
            } else {
                E510Utils.getJobManager().addJobInBackground(new JobUnlike("UNLIKE_CHILL", chill.idChills));
            }
        }
    }

    /**
     * Two red entries, report first and then cancel.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetForMoreOptions() {
        Resources resources = getBaseFragment().getContext().getResources();
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.report_chill), R.color.colorPrimaryRed, BOTTOM_SHEET_REPORT_CHILL));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, -1));
        return bottomSheetItems;
    }

    public void onBecomeFrontFromBackPressed() {
        getChillsRecyclerListAdapter().clearfilter();
    }

    /**
     * Builds an email to the info address and shows an app chooser for sending it. The subject
     * joins the report label, the chiller's nick and the chill id, for example "label - nick -
     * 42". It uses whatever chill setChillSelected last stored.
     */
    private void actionReportChill() {

        Chill chill = getChillSelected();

        String[] emails = {Constants.getInstance().EMAIL_INFO_CHILL};
        Intent intent = ShareUtils.shareEmail((getBaseFragment().getResources().getString(R.string.report_chill) + " - " + chill.chiller.nick + " - " + chill.idChills), emails, "");
        getBaseFragment().getActivity().startActivity(Intent.createChooser(intent, getBaseFragment().getResources().getString(R.string.send_email)));
    }

    /**
     * response.object carries the chill id as a String. Code 0 means the job succeeded, and the
     * adapter's like data is updated. Any other code resyncs the item through
     * updateAuxChillsWithChilsList.
     */
    private void manageLikeResponse(VXEventResponse response) {
        String idChill = (String) response.object;

        if (response.code == 0) {
            if (getChillsRecyclerListAdapter() != null) {
                getChillsRecyclerListAdapter().updateLikes(idChill);
            }
        } else {
            if (getChillsRecyclerListAdapter() != null) {
                getChillsRecyclerListAdapter().updateAuxChillsWithChilsList(idChill);
            }
        }

        // Without an adapter there is no updated chill to store and no button to unlock.
        if (getChillsRecyclerListAdapter() == null) {
            return;
        }

        //ACTUALIZA EL CHILL EN DATA MANAGER
        DataManager.changeLikeStatusOfChill(getChillsRecyclerListAdapter().getUpdatedChill(idChill));

        // Unlocking last re-enables the button that updateLikeIconAndNumber locked.
        getChillsRecyclerListAdapter().unlockLikeButton(idChill);
    }


    @Override
    public void onMessageEvent(VXEventResponse response) {
        // Only like and unlike results are handled here; every other event goes to the parent
        // presenter.
        if ("LIKE_CHILL".equals(response.senderCode) || "UNLIKE_CHILL".equals(response.senderCode)) {
            manageLikeResponse(response);
        } else {
            super.onMessageEvent(response);
        }
    }

    /**
     * Handles like changes that arrive as Like events rather than job results. Only LIKE_UPDATE is
     * acted on, and only while an adapter is set. The button is not unlocked here.
     */
    protected void onMessageEvent(Like like) {
        if (like.getEventCode() == EventCode.LIKE_UPDATE && getChillsRecyclerListAdapter() != null) {
            getChillsRecyclerListAdapter().updateAuxChillsWithChilsList(String.valueOf(like.getChill().idChills));
            DataManager.changeLikeStatusOfChill(getChillsRecyclerListAdapter().getUpdatedChill(String.valueOf(like.getChill().idChills)));
        }
    }

    @Override
    public Chill getChillSelected() {
        return super.getChillSelected();
    }

    @Override
    public void setChillSelected(Chill chillSelected) {
        super.setChillSelected(chillSelected);
    }

    @Override
    protected ArrayList<BottomSheetItem> getBottomSheetForPendingAcceptByGuestOptions() {
        return super.getBottomSheetForPendingAcceptByGuestOptions();
    }

    @Override
    protected ArrayList<BottomSheetItem> getBottomSheetForIWantGoOptions() {
        return super.getBottomSheetForIWantGoOptions();
    }

    @Override
    protected ArrayList<BottomSheetItem> getBottomSheetForRejectedOptions() {
        return super.getBottomSheetForRejectedOptions();
    }

    @Override
    protected ArrayList<BottomSheetItem> getBottomSheetCancelRequestIWantGo() {
        return super.getBottomSheetCancelRequestIWantGo();
    }

    @Override
    protected ArrayList<BottomSheetItem> getBottomSheetAcceptOptions(boolean showCancel) {
        return super.getBottomSheetAcceptOptions(showCancel);
    }

    /**
     * Opening the sheet requires a profile and then a verified profile. Each missing step shows
     * its own dialog instead of the sheet.
     */
    @Override
    protected void openBottomSheetToChillSelected(ArrayList<BottomSheetItem> bottomSheetItemsArray, Chill chillSelected) {
        if (!getBaseFragment().hasUserProfile()) {
            getBaseFragment().showCreateProfileDialog();
        } else if (!getBaseFragment().isUserWithVerifiedProfile()) {
            getBaseFragment().showAlertProfileNotVerified();
        } else {
            super.openBottomSheetToChillSelected(bottomSheetItemsArray, chillSelected);
        }
    }

    @Override
    protected void doBottomSheetAction(int bottomSheetFlag) {
        switch (bottomSheetFlag) {
            case BOTTOM_SHEET_REPORT_CHILL:
                actionReportChill();
                // The sheet is closed only after the email chooser has been launched.
                closeBottomSheet();
                break;

            default:
                super.doBottomSheetAction(bottomSheetFlag);
                break;
        }
    }

    @Override
    public void onClick(View v, Object object) {
        super.onClick(v, object);
    }
}
