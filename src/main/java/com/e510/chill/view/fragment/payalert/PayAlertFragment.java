/*
 * Shows a payment confirmation screen for one Chill that is passed in through the fragment
 * arguments. newInstance stores the Chill in a Bundle, and onCreate reads it back. onCreateView
 * then binds the views, swaps the subtitle text for one chiller type, applies fonts and builds a
 * PayAlertPresenter. The presenter is handed this fragment and can reach the views, the Chill and
 * the click listener through the public getters, so it is created only after every view field is
 * bound.
 */
package com.e510.chill.view.fragment.payalert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.model.Chill;
import com.e510.chill.presenter.payalert.PayAlertPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.utils.LogUtil;

/**
 * Fragment for payments
 */
public class PayAlertFragment extends CABaseFragment {

    private static final String TAG = LogUtil.makeLogTag(PayAlertFragment.class);

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the Chill is
     * not found on read.
     */
    private static final String CHILL_KEY = "CHILL_KEY";

    private RelativeLayout rlParentPayAlert;

    private PayAlertPresenter payAlertPresenter;

    private Button btnNext, btnCancel;
    private TextView txtSubtitlePay, txtTotal, txtCollection, txtIVA, txtTitle;
    /**
     * Stays null when the fragment was built without arguments or with a null Chill, which is why
     * onCreateView checks it before use.
     */
    private Chill chill;
    /**
     * Only stored here and returned by the getter; no view in this class is given this listener.
     */
    private View.OnClickListener onClickListener;

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public TextView getTxtTotal() {
        return txtTotal;
    }

    public TextView getTxtCollection() {
        return txtCollection;
    }

    public TextView getTxtIVA() {
        return txtIVA;
    }

    public Button getBtnNext() {
        return btnNext;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    public Chill getChill() {
        return chill;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Open fragment and pass a chill when necessary
     *
     * @param chill is a Chill object
     * @return This fragment
     */
    public static PayAlertFragment newInstance(final Chill chill) {
        final PayAlertFragment fragment = new PayAlertFragment();
        Bundle args = new Bundle();
        // Putting the Chill in the arguments Bundle lets the framework hand it back when it
        // re-creates the fragment, so it survives that re-creation.
        args.putParcelable(CHILL_KEY, chill);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created with the plain constructor instead of
        // newInstance, and chill then stays null.
        if (getArguments() != null) {
            chill = getArguments().getParcelable(CHILL_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.pay_alert_fragment, container, false);
        rlParentPayAlert = (RelativeLayout) v.findViewById(R.id.parent_pay_alert);
        btnNext = (Button) v.findViewById(R.id.btn_next);
        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        txtSubtitlePay = (TextView) v.findViewById(R.id.subtitle_pay);
        txtTotal = (TextView) v.findViewById(R.id.total);
        txtCollection = (TextView) v.findViewById(R.id.collection);
        txtIVA = (TextView) v.findViewById(R.id.iva);
        txtTitle = (TextView) v.findViewById(R.id.title_pay);

        // Each link from chill down to tipo is checked for null before the comparison. Only when
        // the type equals Constants.SEX_CLUB are the subtitle and the txtBote label switched to
        // the party description and the price texts; otherwise the layout's own texts stay.
        if (chill != null && chill.chiller != null && chill.chiller.tipo != null && chill.chiller.tipo == Constants.SEX_CLUB) {
            txtSubtitlePay.setText(R.string.pay_desc_party);
            ((TextView) v.findViewById(R.id.txtBote)).setText(R.string.price);
        }

        // The subtitle face is set after the general pass over the whole view tree, so the bold
        // rounded font is the last one applied to it.
        FontUtils.setStandarTypeValueText(v, getContext());
        FontUtils.setTypeValueText(txtSubtitlePay, "VAGRounded-Bold.otf", getContext());

        // Runs last so the presenter finds every view field already bound.
        init();
        return v;
    }

    /**
     * Init objects on this Fragment
     */
    private void init() {
        // A new presenter replaces the old one each time the view is re-created, always bound to
        // the current views.
        payAlertPresenter = new PayAlertPresenter((this));
    }
}
