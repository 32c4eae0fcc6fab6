/*
 * Fragment that asks the user for a promotion code and checks it in the background before moving
 * on. Continue starts a background job tagged "CHECK_AFFILIATE_CODE" and shows a spinner. The
 * result comes back on the main thread through the event bus in onMessageEvent. A success saves
 * the code, sets codeValidated and reports PROMOTION_CODE to the listener passed in through
 * newInstance. A failure hands the event to mListener.
 */
package com.e510.chill.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobAffiliateCode;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.listener.BaseFragmentListener;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.e510.libutils.utils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionCodeFragment extends CABaseFragment implements View.OnClickListener {

    /**
     * Action id passed to listener.onActionPressed both after a successful check and on any later
     * Continue press.
     */
    public static final int PROMOTION_CODE = 3;
    private static final String TAG = LogUtil.makeLogTag(SubscriptionCodeFragment.class);
    private static final String KEY_LISTENER = "KEY_LISTENER";
    private TextView txtDesc;
    private EditText txtCode;
    private RelativeLayout spinView;
    private TextView txtTitle;
    private BaseFragmentListener listener;
    /**
     * Set only by a success event; once true, Continue skips the check and goes straight to the
     * listener.
     */
    private boolean codeValidated;
    private WebView webView;

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    /**
     * The listener travels as a Parcelable in the arguments Bundle, so it must implement
     * Parcelable; onCreate reads it back.
     */
    public static SubscriptionCodeFragment newInstance(BaseFragmentListener listener) {
        SubscriptionCodeFragment fragment = new SubscriptionCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LISTENER, listener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, listener stays null; onClick checks for null, but onMessageEvent does
        // not.
        if (getArguments() != null) {
            listener = getArguments().getParcelable(KEY_LISTENER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_code, container, false);

        spinView = (RelativeLayout) view.findViewById(R.id.spin_view);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtDesc = (TextView) view.findViewById(R.id.txtDesc);
        txtCode = (EditText) view.findViewById(R.id.txtCode);
        webView = (WebView) view.findViewById(R.id.webView);

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnContinue = (Button) view.findViewById(R.id.btnContinue);

        btnCancel.setOnClickListener(this);
        btnContinue.setOnClickListener(this);


        txtTitle.setText(R.string.alert_subscription_title);
        txtDesc.setText(R.string.alert_subscription_description);

        // webview height
        double screenHeight = ScreenUtils.getScreenHeight(getActivity());
        // This cast holds only while the web view's parent in the layout is a LinearLayout.
        LinearLayout.LayoutParams parametros = (LinearLayout.LayoutParams) webView.getLayoutParams();
        parametros.height = (int) (screenHeight * 0.6);
        webView.setLayoutParams(parametros);

        FontUtils.setStandarTypeValueText(view, getContext());
        FontUtils.setStandarTypeValueText(txtTitle, getContext(), "VAGRounded-Bold.otf");
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            closeThis();
        } else if (v.getId() == R.id.btnContinue) {
            // validate code
            if (!codeValidated) {
                String txt = txtCode.getText().toString();
                // An empty field does nothing: no spinner, no job.
                if (txt != null && txt.length() > 0) {
                    checkAndCloseKeyboard();
                    showHud();
                    // The sender code here must match the string onMessageEvent filters on, or the
                    // response is never handled and the spinner stays visible.
                    E510Utils.getJobManager().addJobInBackground(new JobAffiliateCode("CHECK_AFFILIATE_CODE", txt));
                }
            } else {
                if (listener != null) {
                    listener.onActionPressed(PROMOTION_CODE);
                }

            }
        }
    }

    @Override
    public void showHud() {
        spinView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHud() {
        spinView.setVisibility(View.GONE);
    }


    @Override
    public boolean needEventBus() {
        // Returning true asks for event bus delivery, which onMessageEvent depends on.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final VXEventResponse event) {
        try {
            // Events from other senders are ignored, so the spinner is hidden only for this
            // check's response.
            if (event != null && event.senderCode.equals("CHECK_AFFILIATE_CODE")) {
                hideHud();
                if (event.code == 0) {
                    // The event object is cast to String and saved under "AFFILIATE_CODE" before
                    // the flag is set and the listener is told.
                    Prefs.saveData("AFFILIATE_CODE", (String) event.object);
                    codeValidated = true;
                    listener.onActionPressed(PROMOTION_CODE);

                } else {
                    // Any nonzero code counts as a failure and is passed to mListener;
                    // codeValidated stays false, so the next Continue checks again.
                    mListener.processResponse(event);
                }
            }
        } catch (Exception e) {
            // A null listener or a failed cast lands here and is only logged, after the spinner
            // has already been hidden.
            LogUtil.logE(TAG, e.getMessage(), e);
        }
    }
}
