/*
 * Lets the user enter a partner code and checks it with the same background job used for club
 * codes, reusing the club code layout with partner title and description text. A press on Continue
 * queues a JobClubCode tagged CHECK_CLUB_CODE. onMessageEvent takes the answer on the main thread
 * and hides the spinner; on code 0 it reports PartnerCodePassed to the listener at once, with no
 * terms step, and other codes go to mListener.processResponse. The listener travels in the
 * fragment arguments and is read back in onCreate.
 */
package com.e510.chill.view.fragment.profile;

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
import com.e510.chill.manager.jobs.JobClubCode;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.listener.BaseFragmentListener;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PartnerCodeFragment extends CABaseFragment implements View.OnClickListener{

    private static final String KEY_LISTENER = "KEY_LISTENER";

    private BaseFragmentListener listener;

    private static final String TAG = LogUtil.makeLogTag(PartnerCodeFragment.class);

    /**
     * Action id 2, sent to listener.onActionPressed when a code is accepted.
     */
    public static final int PartnerCodePassed = 2;

    /**
     * Set on a successful response; after that, Continue reports PartnerCodePassed again instead
     * of resending the code.
     */
    private boolean codeValidated;

    private EditText txtCode;
    private TextView txtTitle;
    private TextView txtDesc;
    private WebView webView;
    private RelativeLayout spinView;

    public static PartnerCodeFragment newInstance(final BaseFragmentListener listener){
        PartnerCodeFragment fragment = new PartnerCodeFragment();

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
            // The listener stays null when no arguments were given; the Continue branch checks for
            // that.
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

        // Replaces the club texts of the shared layout with partner ones.
        txtTitle.setText(R.string.alert_partner_title);
        txtDesc.setText(R.string.alert_partner_desc);

        final double screenHeight = ScreenUtils.getScreenHeight(getActivity());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // Uses the same sizing as the club screen, 60% of the screen height: 1152 pixels on a
        // 1920-pixel screen.
        params.height = (int) (screenHeight * 0.00 + screenHeight * 0.60);

        webView.setLayoutParams(params);

        FontUtils.setStandarTypeValueText(root, getContext());

        FontUtils.setStandarTypeValueText(txtTitle,getContext(), "VAGRounded-Bold.otf");

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel ){
            closeThis();
        } else if (v.getId() == R.id.btnContinue){
            if (!codeValidated){
                final String code = txtCode.getText().toString();
                // An empty field sends nothing; otherwise the keyboard closes and the spinner
                // shows until the response arrives.
                if (code != null && code.length() > 0){
                    checkAndCloseKeyboard();
                    showHud();
                    // The sender tag must match the one onMessageEvent checks, or the response is
                    // ignored and the spinner stays on.
                    final JobClubCode job = new JobClubCode("CHECK_CLUB_CODE", code);

                    E510Utils.getJobManager().addJobInBackground(job);
                }
            } else {
                if (listener != null){
                    listener.onActionPressed(PartnerCodePassed);
                }
            }
        }
    }

    @Override
    public void showHud(){
        spinView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHud(){
        spinView.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {

        try {
            // Only responses tagged CHECK_CLUB_CODE are handled; exceptions during handling, such
            // as from a null senderCode, are logged.
            if (event != null && event.senderCode.equals("CHECK_CLUB_CODE")) {

                hideHud();

                // Code 0 accepts the code and reports success straight away; any other code is
                // passed to mListener.processResponse.
                if (event.code == 0) {
                    codeValidated = true;
                    listener.onActionPressed(PartnerCodePassed);
                } else {
                    mListener.processResponse(event);
                }

            }
        } catch (Exception e){
            LogUtil.logE(TAG ,e.getMessage(), e);
        }
    }

    @Override
    public boolean needEventBus() {
        return true;
    }
}
