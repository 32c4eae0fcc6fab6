/*
 * Submits a payment method nonce for one chill and, once the server accepts it, records the
 * payment locally and announces it. On code 0 it logs a chill_payed analytics event, marks the
 * chill as paid, pushes the updated chill into the chill lists through DataManager, and posts
 * PAY_FINISHED_OK with a PaymentResult. The amount is getBoteForChill plus getGastoForChill as a
 * string, the currency is fixed to EUR, and the nonce fills two fields. The general result event
 * with the server's code follows in both outcomes, so a success yields two events in that order.
 */
package com.e510.chill.manager.jobs.backend;

import android.os.Bundle;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.PaymentResult;
import com.e510.chill.utils.DataManager;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobGetPaymentMethod extends JobBase {


    private String paymentMethodNonce;

    /**
     * Only its idChills is sent to the server. The object itself is changed and shared on success.
     */
    private Chill chill;

    /**
     * Sent as paymentApi and also copied into the PaymentResult.
     */
    private String paymentPlatform;


    public JobGetPaymentMethod(String senderCode, String paymentMethodNonce, Chill chill, String paymentPlatform) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.paymentMethodNonce = paymentMethodNonce;
        this.chill = chill;
        this.paymentPlatform = paymentPlatform;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        params.put("payment_method_nonce", paymentMethodNonce);
        params.put("paymentApi", paymentPlatform);
        params.put("idChill", String.valueOf(chill.idChills));

        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getPaymentMethod(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());
        // Only a code 0 answer counts as paid. On any other code, nothing local is changed and
        // only the final event is posted.
        if (response.code == 0) {

            // The analytics tag joins the profile nick and the chill id with a dash; for example,
            // nick "nick1" and chill 42 give "nick1-42".
            String fromChill = CAStorage.getProfile().nick + "-" + chill.idChills;

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
            Bundle params2 = new Bundle();
            params2.putString("from_chill", fromChill);
            firebaseAnalytics.logEvent("chill_payed", params2);

            // estadoPago is set on the same Chill object that was passed in, before DataManager
            // spreads it, so holders of that reference see the change too.
            chill.estadoPago = "1";
            DataManager.updateChillInAllChillList(chill);
            // The paid result goes to MainActivityPresenter, which saves it with JobSavePayment.
            EventBus.getDefault().post(new VXEventResponse("PAY_FINISHED_OK", new PaymentResult(paymentMethodNonce, "EUR",
                    String.valueOf(com.e510.chill.manager.ChillManager.getBoteForChill(chill) + com.e510.chill.manager.ChillManager.getGastoForChill(chill)),
                    senderCode, paymentMethodNonce, System.currentTimeMillis(), String.valueOf(chill.idChills), paymentPlatform)));
        }
        // This event is posted after PAY_FINISHED_OK on success, and alone on failure.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));

    }


}
