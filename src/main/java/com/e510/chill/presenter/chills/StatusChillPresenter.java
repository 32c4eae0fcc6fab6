/*
 * Builds the bottom-sheet option lists for a chill's status, shows them, and turns each picked
 * option into a background backend job whose response is later turned into a success alert by its
 * sender code. The concrete subclass (ChillsPresenter, HostGuestMyChillsPresenter or
 * ChillDetailPresenter) is found with instanceof, and it decides both the fragment used for UI and
 * whether list or detail sender codes are sent. chillSelected is set when a sheet opens and is
 * cleared after any option is handled, while chillSelectedForPay is kept until the payment flow
 * ends. Payment runs in this order: a pay alert fragment, then a secure token job tagged
 * "PAY_GET_PARAMS", then onMessageEvent, then PaymentStripeActivity, and finally a payment method
 * job.
 */
package com.e510.chill.presenter.chills;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.ChillManager;
import com.e510.chill.manager.jobs.backend.JobBase;
import com.e510.chill.manager.jobs.backend.JobChillInvitationResponse;
import com.e510.chill.manager.jobs.backend.JobDeleteWantToGoChill;
import com.e510.chill.manager.jobs.backend.JobGetPaymentMethod;
import com.e510.chill.manager.jobs.backend.JobGetSecurePaymentToken;
import com.e510.chill.manager.jobs.backend.JobNoGoChill;
import com.e510.chill.manager.jobs.backend.JobWantToGoChill;
import com.e510.chill.model.Chill;
import com.e510.chill.model.PaymentToken;
import com.e510.chill.presenter.mychills.HostGuestMyChillsPresenter;
import com.e510.chill.utils.NumberUtils;
import com.e510.chill.view.activity.CABaseActivity;
import com.e510.chill.view.activity.PaymentListener;
import com.e510.chill.view.activity.PaymentStripeActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.mychills.MyChillsFragment;
import com.e510.chill.view.fragment.payalert.PayAlertFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;

import java.util.ArrayList;

public class StatusChillPresenter implements OnClickItemFromBottomSheetDialog {
    private static final String TAG = LogUtil.makeLogTag(StatusChillPresenter.class);

    /**
     * Action codes carried by each BottomSheetItem and dispatched by the switch in
     * doBottomSheetAction, so the values must stay distinct.
     */
    private static final int BOTTOM_SHEET_REJECTED_INVITATION= 1;
    private static final int BOTTOM_SHEET_PENDING_ACCEPT_BY_GUEST= 2;
    private static final int BOTTOM_SHEET_PENDING_REJECTED_BY_GUEST= 3;
    private static final int BOTTOM_SHEET_NO_GO_CHILL= 4;
    private static final int BOTTOM_SHEET_I_WANT_GO= 5;
    private static final int BOTTOM_SHEET_CANCEL_REQUEST_I_WANT_GO= 6;
    private static final int BOTTOM_SHEET_PAY_WIRECARD= 7;
    private static final int BOTTOM_SHEET_PAY_BRAINTREE= 8;
    /**
     * Matches no case in doBottomSheetAction, so picking Cancel only closes the sheet and clears
     * the selection.
     */
    protected static final int BOTTOM_SHEET_CANCEL = -1;
    private MyBottomSheetDialog myBottomSheetDialog;
    protected static final int REQUEST_CODE = 10019;


    /**
     * Set by openBottomSheetToChillSelected, read by doBottomSheetAction, and set back to null at
     * the end of every action.
     */
    private Chill chillSelected;
    /**
     * Kept apart from chillSelected because chillSelected is nulled right after the sheet action,
     * while this one must last until the token response and the payment callback arrive.
     */
    private Chill chillSelectedForPay;
    /**
     * The same listener is also assigned to the static PaymentStripeActivity.paymentListener,
     * which is how the payment screen reports back.
     */
    private PaymentListener paymentListener;



    public Chill getChillSelected() {
        return chillSelected;
    }

    public void setChillSelected(Chill chillSelected) {
        this.chillSelected = chillSelected;
    }

    public Chill getChillSelectedForPay() {
        return chillSelectedForPay;
    }

    public void setChillSelectedForPay(Chill chillSelectedForPay) {
        this.chillSelectedForPay = chillSelectedForPay;
    }

    public StatusChillPresenter(BaseFragment baseFragment) {

    }

    /**
     * Options for an invitation waiting on the guest: accept, reject, cancel. The strings are read
     * through the fragment's context, so getBaseFragment must not return null here.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetForPendingAcceptByGuestOptions() {
        Resources resources= getBaseFragment().getContext().getResources();
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.accept), R.color.colorPrimaryRed, BOTTOM_SHEET_PENDING_ACCEPT_BY_GUEST));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.rejected), R.color.colorPrimaryRed, BOTTOM_SHEET_PENDING_REJECTED_BY_GUEST));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetItems;
    }

    /**
     * Reuses the accept action code of the pending list, so accepting from here sends the same "1"
     * invitation response.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetForRejectedOptions() {
        Resources resources= getBaseFragment().getContext().getResources();
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.accept), R.color.colorPrimaryRed, BOTTOM_SHEET_PENDING_ACCEPT_BY_GUEST));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetItems;
    }

    /**
     * Only offers the request to join and Cancel; the request becomes a JobWantToGoChill in
     * doBottomSheetAction.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetForIWantGoOptions() {
        Resources resources= getBaseFragment().getResources();
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.subscribe), R.color.colorPrimaryRed, BOTTOM_SHEET_I_WANT_GO));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetItems;
    }
    /**
     * Lets a user withdraw a join request; the action becomes a JobDeleteWantToGoChill.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetCancelRequestIWantGo() {
        Resources resources= getBaseFragment().getResources();
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel_request_to_assist), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL_REQUEST_I_WANT_GO));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetItems;
    }


    /**
     * When showPayChillOption is true, the pay item comes first and carries
     * BOTTOM_SHEET_PAY_BRAINTREE, which routes to payBraintreeChill.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetAcceptOptions(boolean showPayChillOption) {
        Resources resources= getBaseFragment().getResources();

        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        if(showPayChillOption) {
            bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.pay_chill), R.color.colorPrimaryRed, BOTTOM_SHEET_PAY_BRAINTREE));
        }
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.unsubscribe_chill), R.color.colorPrimaryRed, BOTTOM_SHEET_NO_GO_CHILL));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetItems;
    }
    /**
     * Same as getBottomSheetAcceptOptions except for the label of the pay item.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetAcceptOptionsParty(boolean showPayChillOption) {
        Resources resources= getBaseFragment().getResources();

        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        if(showPayChillOption) {
            bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.pay_chill_party), R.color.colorPrimaryRed, BOTTOM_SHEET_PAY_BRAINTREE));
        }
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.unsubscribe_chill), R.color.colorPrimaryRed, BOTTOM_SHEET_NO_GO_CHILL));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetItems;
    }

    /**
     * Gives "" for the two list presenters, "REFRESH_STATUS_DETAIL_CHILL" for
     * ChillDetailPresenter, and "" for any other subclass.
     */
    protected String getStatusSenderCode() {
        return getFragmentSenderCode("", "REFRESH_STATUS_DETAIL_CHILL");
    }

    /**
     * The chill is stored before the dialog appears so the click callback knows which chill the
     * action targets. Each call makes a new dialog and overwrites the field, so closeBottomSheet
     * only dismisses the latest one.
     */
    protected void openBottomSheetToChillSelected(ArrayList<BottomSheetItem> bottomSheetItems, Chill chill) {
        setChillSelected(chill);
        myBottomSheetDialog = MyBottomSheetDialog.getInstance(getBaseFragment().getContext(), bottomSheetItems, "VAGRounded-Light.otf");
        myBottomSheetDialog.setOnClickItem(this);
        myBottomSheetDialog.show();
    }

    /**
     * Example: called from ChillDetailPresenter with ("I_WANT_GO_LIST", "I_WANT_GO_DETAIL"), it
     * returns "I_WANT_GO_DETAIL". Any other subclass gets "", which matches no branch in
     * showStatusSuccesAlert.
     */
    private String getFragmentSenderCode(String senderCodeList, String senderCodeDetails) {
        if((this instanceof ChillsPresenter) || (this instanceof HostGuestMyChillsPresenter)) {
            return senderCodeList;
        }else if(this instanceof ChillDetailPresenter) {
            return senderCodeDetails;
        }else {
            return "";
        }
    }

    /**
     * Reads the fragment field of the concrete subclass. For HostGuestMyChillsPresenter it returns
     * the parent of the host fragment, cast to MyChillsFragment. Other subclasses get null, and
     * callers use the result directly, so the presenter must be one of these three types.
     */
    protected CABaseFragment getBaseFragment() {
        if(this instanceof ChillsPresenter) {
           return ((ChillsPresenter)this).chillsFragment;
        }else if(this instanceof HostGuestMyChillsPresenter) {
            return (MyChillsFragment)((HostGuestMyChillsPresenter)this).hostChillsFragment.getParentFragment();
        }else if(this instanceof ChillDetailPresenter) {
            return ((ChillDetailPresenter)this).chillDetailFragment;
        }else {
            return null;
        }
    }



    /**
     * The HUD is shown before the job is queued; the job's outcome comes back as an event tagged
     * with the sender code passed to the job.
     */
    private void senderJob(JobBase jobBase) {
        getBaseFragment().showHud();
        E510Utils.getJobManager().addJobInBackground(jobBase);
    }

    /**
     * Each branch accepts both the list and the detail form of a code, and unknown codes show
     * nothing. senderCode must not be null because equals is called on it. In the accept branch,
     * chillSelected.isChillFree() decides which of the two messages appears.
     */
    public void showStatusSuccesAlert(String senderCode, Chill chillSelected) {
        if(senderCode.equals("I_WANT_GO_LIST") || senderCode.equals("I_WANT_GO_DETAIL")) {
            getBaseFragment().showAlert(getBaseFragment().getString(R.string.app_name), getBaseFragment().getString(R.string.sended_request_to_go_chill_chill_message), null);
        }else if((senderCode.equals("CANCEL_I_WANT_GO_LIST") || senderCode.equals("CANCEL_I_WANT_GO_DETAIL"))) {
            getBaseFragment().showAlert(getBaseFragment().getString(R.string.app_name), getBaseFragment().getString(R.string.cancel_request_chill_message), null);
        }else if(senderCode.equals("ACCEPT_REQUEST_LIST") || senderCode.equals("ACCEPT_REQUEST_DETAIL")) {
            if(chillSelected.isChillFree()) {
                getBaseFragment().showAlert(getBaseFragment().getString(R.string.app_name), getBaseFragment().getString(R.string.pay_chill_message), null);
            }else {
                getBaseFragment().showAlert(getBaseFragment().getString(R.string.app_name), getBaseFragment().getString(R.string.accept_assistance_chill_message), null);
            }
        }else if((senderCode.equals("CANCEL_REQUEST_LIST") || senderCode.equals("CANCEL_REQUEST_DETAIL"))) {
            getBaseFragment().showAlert(getBaseFragment().getString(R.string.app_name), getBaseFragment().getString(R.string.cancel_request_chill_message), null);
        }else if((senderCode.equals("CANCEL_ASSISTANCE_LIST") || senderCode.equals("CANCEL_ASSISTANCE_DETAIL"))) {
            getBaseFragment().showAlert(getBaseFragment().getString(R.string.app_name), getBaseFragment().getString(R.string.cancel_asssistance_chill_message), null);
        }else if(senderCode.equals("PAY_CHILL_LIST") || senderCode.equals("PAY_CHILL_DETAIL")) {
            getBaseFragment().showAlert(getBaseFragment().getString(R.string.app_name), getBaseFragment().getString(R.string.pay_chill_message), null);
        }

    }

    /**
     * Invitation responses send "1" to accept and "-1" to reject. closeBottomSheet and the reset
     * of chillSelected run after every option, Cancel included.
     */
    protected void doBottomSheetAction(int option) {
        switch (option) {
            case BOTTOM_SHEET_PENDING_ACCEPT_BY_GUEST:
                senderJob(new JobChillInvitationResponse(getFragmentSenderCode("ACCEPT_REQUEST_LIST", "ACCEPT_REQUEST_DETAIL"), chillSelected, "1"));
                break;
            case BOTTOM_SHEET_PENDING_REJECTED_BY_GUEST:
                senderJob(new JobChillInvitationResponse(getFragmentSenderCode("CANCEL_REQUEST_LIST", "CANCEL_REQUEST_DETAIL"), chillSelected, "-1"));
                break;
            case BOTTOM_SHEET_NO_GO_CHILL:
                // Copied into a local because the confirmation callback runs after this method has
                // already set chillSelected to null.
                Chill chill = chillSelected;
                getBaseFragment().showAlert(getBaseFragment().getString(R.string.info), getBaseFragment().getString(R.string.are_you_sure_cancel_assistance), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        senderJob(new JobNoGoChill(getFragmentSenderCode("CANCEL_ASSISTANCE_LIST", "CANCEL_ASSISTANCE_DETAIL"), chill));

                    }
                }, null);
                break;
            case BOTTOM_SHEET_I_WANT_GO:
                senderJob(new JobWantToGoChill(getFragmentSenderCode("I_WANT_GO_LIST", "I_WANT_GO_DETAIL"), chillSelected));
                break;
            case BOTTOM_SHEET_CANCEL_REQUEST_I_WANT_GO:
                senderJob(new JobDeleteWantToGoChill(getFragmentSenderCode("CANCEL_I_WANT_GO_LIST", "CANCEL_I_WANT_GO_DETAIL"), chillSelected));
                break;

            case BOTTOM_SHEET_PAY_BRAINTREE:
                // Passed as an argument for the same reason: payBraintreeChill captures it as
                // final before the selection is cleared.
                payBraintreeChill(chillSelected);
                break;
        }
        closeBottomSheet();
        chillSelected= null;
    }

    /**
     * Acts only when the fragment has an mListener, which shows the pay alert full screen. Tapping
     * the alert stores the chill for payment, sets the application's clean flag to false, shows
     * the HUD, and requests a token tagged "PAY_GET_PARAMS" with the chill id as a string.
     */
    private void payBraintreeChill(final Chill chillSelected) {
        if(getBaseFragment().mListener!= null) {
            final PayAlertFragment payAlertFragment= PayAlertFragment.newInstance(chillSelected);
            payAlertFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChillSelectedForPay(chillSelected);
                    ChillApplication.INSTANCE.setNecessaryCleanInfo(false);
                    getBaseFragment().showHud();
                    E510Utils.getJobManager().addJobInBackground(new JobGetSecurePaymentToken("PAY_GET_PARAMS", String.valueOf(chillSelected.idChills)));
                }
            });
            getBaseFragment().mListener.addFullFragment(payAlertFragment);
        }
    }


    /**
     * Does nothing if no sheet has been opened yet.
     */
    public void closeBottomSheet() {
        if(myBottomSheetDialog!= null) {
            myBottomSheetDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v, Object object) {
        // Only taps on a sheet row act, and the attached object is cast to BottomSheetItem to read
        // its action code.
        if(v.getId() == R.id.id_row_bottom_sheet) {
            BottomSheetItem bottomSheetItem = (BottomSheetItem)object;
            doBottomSheetAction(bottomSheetItem.getAction());
        }
    }

    /**
     * Handles the token response only when a chill is stored for payment and the activity reports
     * no active top fragment; otherwise it returns without further work. The cast requires the
     * hosting activity to be a CABaseActivity.
     */
    public void onMessageEvent(VXEventResponse response) {
        if("PAY_GET_PARAMS".equals(response.senderCode)) {
            BaseFragment topFragment = ((CABaseActivity)getBaseFragment().getActivity()).getActiveFragment();
            Chill chill = getChillSelectedForPay();
            if (chill == null || topFragment != null) {
                return;
            } else {
                getBaseFragment().hideHud();
                PaymentToken paymentToken = (PaymentToken) response.object;
                double amount = ChillManager.getBoteForChill(chill) + ChillManager.getGastoForChill(chill);
                amount = NumberUtils.roundAvoid(amount, 2);

                // The Stripe flow starts only when the response carries a token; with no token
                // nothing more happens.
                if (paymentToken.tokenST != null) {

                    // On success it queues JobGetPaymentMethod with the list or detail pay code,
                    // the result string, the stored chill and "st". On error it shows the error
                    // text.
                    paymentListener = new PaymentListener() {
                        @Override
                        public void onPaymentReceived(String pResult) {
                            getBaseFragment().showHud();
                            E510Utils.getJobManager().addJobInBackground(new JobGetPaymentMethod(getFragmentSenderCode("PAY_CHILL_LIST", "PAY_CHILL_DETAIL"), pResult, getChillSelectedForPay(), "st"));
                        }

                        @Override
                        public void onPaymentError(String error) {
                            getBaseFragment().showAlert(error);
                        }
                    };


                    // The public key and token travel as intent extras. The listener is handed
                    // over through a static field of PaymentStripeActivity rather than through the
                    // intent.
                    Intent intent = new Intent(getBaseFragment().getActivity(), PaymentStripeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("PLATFORM_PAY", paymentToken.publicKeyST);
                    intent.putExtra("KEY_TOKEN", paymentToken.tokenST);
                    getBaseFragment().startActivity(intent);
                    PaymentStripeActivity.paymentListener = paymentListener;
                }
            }
        }

    }
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }
}
