/*
 * Lets the user enter a club code, checks it with a background job, then shows club terms in a web
 * view before the user may continue. A press on Continue queues a JobClubCode with the typed code.
 * onMessageEvent receives the answer on the main thread and hides the spinner; on code 0 it sets
 * codeValidated, swaps the form for the web view and loads the terms page. Once codeValidated is
 * set, a second press on Continue reports ClubCodePassed to the listener given to newInstance,
 * while a failed check goes to mListener.processResponse.
 */
package com.e510.chill.view.fragment.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.JobClubCode;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.listener.BaseFragmentListener;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubCodeFragment extends CABaseFragment implements View.OnClickListener{

    /*
    * Miembros privados
    * */
    private static final String KEY_LISTENER = "KEY_LISTENER";

    /**
     * Read from the fragment arguments in onCreate; it stays null when no arguments were set, and
     * then the final Continue press does nothing.
     */
    private BaseFragmentListener listener;

    private static final String TAG = LogUtil.makeLogTag(ClubCodeFragment.class);

    /**
     * Action id 1, sent to listener.onActionPressed when Continue is pressed after the code was
     * accepted.
     */
    public static final int ClubCodePassed = 1;

    /**
     * False until a CHECK_CLUB_CODE response with code 0 arrives; it decides whether Continue
     * submits the code or finishes the flow.
     */
    private boolean codeValidated;

    private EditText txtCode;
    private TextView txtTitle;
    private TextView txtDesc;
    private WebView webView;
    private RelativeLayout spinView;

    /**
     * The listener travels as a Parcelable argument so that onCreate can read it back from the
     * arguments.
     */
    public static ClubCodeFragment newInstance(final BaseFragmentListener listener){
        ClubCodeFragment fragment = new ClubCodeFragment();

        final Bundle args = new Bundle();
        args.putParcelable(KEY_LISTENER,listener);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getTitleId() {
        return R.string.empty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            listener = getArguments().getParcelable(KEY_LISTENER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_clubcode, container, false);



        spinView = (RelativeLayout) root.findViewById(R.id.spin_view);
        txtTitle = (TextView) root.findViewById(R.id.txtTitle);
        txtDesc = (TextView) root.findViewById(R.id.txtDesc);
        txtCode = (EditText) root.findViewById(R.id.txtCode);

        Button btnCancel = (Button)root.findViewById(R.id.btnCancel);
        Button btnContinue = (Button)root.findViewById(R.id.btnContinue);


        webView = (WebView) root.findViewById(R.id.webView);


        btnCancel.setOnClickListener(this);
        btnContinue.setOnClickListener(this);

        final double screenHeight = ScreenUtils.getScreenHeight(getActivity());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Sizes the web view to 60% of the screen height: on a 1920-pixel screen, 1920 * 0.00 +
        // 1920 * 0.60 gives 1152 pixels.
        params.height = (int) (screenHeight * 0.00 + screenHeight * 0.60);

        webView.setLayoutParams(params);

        FontUtils.setStandarTypeValueText(root, getContext());

        // Gives the title the bold font after the standard font has been applied to the whole view
        // tree.
        FontUtils.setStandarTypeValueText(txtTitle,getContext(), "VAGRounded-Bold.otf");

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel ){
            closeThis();
        } else if (v.getId() == R.id.btnContinue){
            // Before validation, Continue submits the code; an empty field sends nothing and
            // leaves the spinner hidden.
            if (!codeValidated){
                final String code = txtCode.getText().toString();
                if (code != null && code.length() > 0){
                    // The keyboard closes and the spinner shows before the job is queued; the
                    // spinner stays up until onMessageEvent hides it on the matching response.
                    checkAndCloseKeyboard();
                    showHud();
                    // onMessageEvent compares against this sender tag to pick out the response to
                    // this job.
                    final JobClubCode job = new JobClubCode("CHECK_CLUB_CODE", code);

                    E510Utils.getJobManager().addJobInBackground(job);
                }
            } else {
                if (listener != null){
                    listener.onActionPressed(ClubCodePassed);
                }
            }
        }
    }

    /**
     * true hides the code field and description and shows the web view under the terms title;
     * false restores the code form and its title.
     */
    private void showHideWebView(final boolean show){

        if (show){
            txtTitle.setText(R.string.alert_club_terms_title);
            txtCode.setVisibility(View.GONE);
            txtDesc.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            txtTitle.setText(R.string.alert_club_title);
            txtCode.setVisibility(View.VISIBLE);
            txtDesc.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Enables zoom controls and JavaScript, loads the club terms URL from Constants, and, when
     * mListener is set, shows the spinner while each page loads and hides it when the page
     * finishes.
     */
    private void loadWebUrl(){

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);

        webView.loadUrl(Constants.getInstance().URL_TERMS_CLUB_CHILLAPP);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if(mListener != null)
                    mListener.showHud();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(mListener != null)
                    mListener.hideHud();
            }

        });

    }

    @Override
    public void showHud(){
        spinView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHud(){
        spinView.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread, so the view changes here are allowed. Responses from other senders
     * are ignored; any exception while handling, such as from a null senderCode, is logged instead
     * of thrown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {

        try {
            if (event != null && event.senderCode.equals("CHECK_CLUB_CODE")) {

                hideHud();

                // Code 0 means the club code was accepted and the terms step begins; any other
                // code is passed on for the listener to handle.
                if (event.code == 0) {
                    codeValidated = true;
                    showHideWebView(true);
                    loadWebUrl();
                } else {
                    mListener.processResponse(event);
                }

            }
        } catch (Exception e){
            LogUtil.logE(TAG ,e.getMessage(), e);
        }
    }

    /**
     * Returns true; onMessageEvent depends on event-bus delivery of the job's response.
     */
    @Override
    public boolean needEventBus() {
        return true;
    }
}
