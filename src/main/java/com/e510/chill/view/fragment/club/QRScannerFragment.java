/*
 * Runs a camera QR scanner and submits each decoded text as a ticket check-in for the chill passed
 * as an argument. The scanner is built in onCreateView, starts its preview in onResume and
 * releases the camera in onPause. A decode is moved onto the UI thread, a hud is shown and a
 * JobCheckInTiquet is queued under the fixed sender code "CHECK_QR_TICKET". The matching event in
 * onMessageEvent hides the hud and shows either a success banner or an error alert, and each of
 * those paths calls startPreview again.
 */
package com.e510.chill.view.fragment.club;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobCheckInTiquet;
import com.e510.chill.model.Chill;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.activity.CABaseActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.manager.VXBannerManager;
import com.e510.libutils.utils.LogUtil;
import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scans ticket QR codes and checks them in for one chill. Scanning resumes when the user
 * closes the success banner or the error alert, or at once when an error has no alert to show.
 */
public class QRScannerFragment extends CABaseFragment {

    private final static String CHILL_KEY = "CHILL_KEY";
    private final static String TAG = LogUtil.makeLogTag(QRScannerFragment.class);

    /**
     * Chill taken from the arguments. It is sent with every check-in, so each scanned ticket is
     * checked against this one chill.
     */
    private Chill chillSend;

    /**
     * Created in onCreateView and used by the lifecycle methods, the decode callback and the
     * response handlers. Those are the places that restart its preview.
     */
    private CodeScanner mCodeScanner;

    public static QRScannerFragment newInstance(Chill chill) {

        QRScannerFragment fragment = new QRScannerFragment();

        Bundle args = new Bundle();
        args.putParcelable(CHILL_KEY, chill);
        fragment.setArguments(args);

        return fragment;
    }

    public QRScannerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            chillSend = getArguments().getParcelable(CHILL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_barcode, container, false);

        Button btnClose = (Button) view.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThis();
            }
        });

        CodeScannerView scannerView = view.findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(getActivity(), scannerView);

        mCodeScanner.setDecodeCallback(new DecodeCallback() {

            @Override
            public void onDecoded(final Result result) {

                if (result != null && result.getText() != null) {

                    // The decode callback is moved onto the UI thread before checkInQR runs,
                    // because checkInQR shows the hud and queues the job.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            checkInQR(result.getText());
                        }
                    });
                }
            }
        });

        FontUtils.setStandarTypeValueText(view, getContext());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {

        // Camera resources are released before super.onPause, so the camera is free while the
        // fragment is not in front. onResume starts the preview again.
        mCodeScanner.releaseResources();

        super.onPause();
    }

    private void checkInQR(String qrString){

        if(qrString != null){
            showHud();

            // Every check-in uses the same sender code, so onMessageEvent filters on that one
            // string and not on the ticket text.
            E510Utils.getJobManager().addJobInBackground(new JobCheckInTiquet(
                    "CHECK_QR_TICKET",
                    chillSend,
                    qrString));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {

        try{
            if (eventResponse != null) {

                // The constant is compared first, so a null senderCode simply fails the match
                // instead of throwing.
                if ("CHECK_QR_TICKET".equals(eventResponse.senderCode)){

                    hideHud();

                    if (eventResponse.code == 0) {
                        VXBannerManager vxBannerManager = VXBannerManager.getInstance();

                        ImageView imgView = vxBannerManager.showNotification(
                                getActivity(),
                                getString(R.string.app_name),
                                getString(R.string.alert_ticket_success_checked),
                                R.color.green_notif,
                                android.R.color.white,
                                android.R.color.white,
                                true,
                                new VXBannerManager.VXBannerListener() {
                                    @Override
                                    public void onBannerClicked() {

                                    }

                                    @Override
                                    public void onBannerClosed() {
                                        // Scanning restarts only when the success banner is
                                        // closed. Tapping the banner does nothing.
                                        mCodeScanner.startPreview();
                                    }
                                });
                        ImageUtils.loadImgDrawable(getActivity(), imgView, R.drawable.logo_chill_app);


                        // Posted after a successful check-in so that chill detail screens can
                        // refresh.
                        EventBus.getDefault().post( new VXEventResponse(0, null, null, "UPDATE_DETAIL_CHILL_VIEW_WITHOUT_CHILL"));


                    } else {

                        // Error text comes from the backend for code -20 and from getIdError for
                        // all other codes, where -1 means no text. When message stays null, for
                        // example -20 with no message, scanning restarts at once without an alert.
                        String message = null;

                        // Error -20 carries its own message from the backend
                        if (eventResponse.code == -20){
                            if (eventResponse.message != null) {
                                message = eventResponse.message;
                            }
                        }
                        else {
                            int messageID = ((CABaseActivity) getActivity()).getIdError(eventResponse.code);
                            if (messageID != -1) {
                                message = getString(messageID);
                            }
                        }

                        if (message != null) {
                            ((CABaseActivity) getActivity()).showAlert(
                                    getString(R.string.app_name),
                                    message,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mCodeScanner.startPreview();
                                        }
                                    });
                        } else {
                            mCodeScanner.startPreview();
                        }
                    }

                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            // Any exception while handling the event is only logged. In that case scanning is not
            // restarted by this handler.
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean needEventBus() {
        return true;
    }



}
