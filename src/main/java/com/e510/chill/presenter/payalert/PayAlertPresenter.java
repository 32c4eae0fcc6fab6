/*
 * Fills the payment alert with the chill's title, its gasto (shown as IVA), its bote (shown as
 * collection) and their sum, each formatted with a euro sign. The Next button first passes the
 * click to the fragment's optional listener and then closes the alert. Cancel only closes it.
 */
package com.e510.chill.presenter.payalert;

import android.view.View;

import com.e510.chill.R;
import com.e510.chill.manager.ChillManager;
import com.e510.chill.model.Chill;
import com.e510.chill.utils.NumberUtils;
import com.e510.chill.view.fragment.payalert.PayAlertFragment;

public class PayAlertPresenter implements View.OnClickListener {

    private PayAlertFragment payAlertFragment;

    /**
     * The constructor calls init at once, so the fragment's buttons, text views and chill must
     * already exist when the presenter is created.
     */
    public PayAlertPresenter(PayAlertFragment payAlertFragment) {
        this.payAlertFragment = payAlertFragment;
        init();
    }

    // VIEW  METHODS
    public void init() {
        payAlertFragment.getBtnNext().setOnClickListener(this);
        payAlertFragment.getBtnCancel().setOnClickListener(this);
        addValuesIntoView();
    }

    private void addValuesIntoView() {

        Chill chill = payAlertFragment.getChill();

        String iva = NumberUtils.getCorrectFormatValue(ChillManager.getGastoForChill(chill), "€");
        String collection = NumberUtils.getCorrectFormatValue(ChillManager.getBoteForChill(chill), "€");
        // The total is bote plus gasto, rounded through NumberUtils before formatting. For
        // example, a bote of 20 and a gasto of 4.2 add up to 24.2 before the euro format is
        // applied.
        String total = NumberUtils.getCorrectFormatValue(NumberUtils.roundAvoidTwoDecimals((ChillManager.getBoteForChill(chill) + ChillManager.getGastoForChill(chill))), "€");

        payAlertFragment.getTxtTitle().setText(chill.titulo);
        payAlertFragment.getTxtIVA().setText(iva);
        payAlertFragment.getTxtCollection().setText(collection);
        payAlertFragment.getTxtTotal().setText(total);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Next closes the alert whether or not a listener is set; the listener call only adds
            // the caller's own handling before the back navigation.
            case R.id.btn_next:
                if (payAlertFragment.getOnClickListener() != null) {
                    payAlertFragment.getOnClickListener().onClick(view);
                }
                payAlertFragment.mListener.performBackPressed();
                break;
            case R.id.btn_cancel:
                payAlertFragment.mListener.performBackPressed();
                break;
        }
    }
}
