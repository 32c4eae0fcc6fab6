/*
 * Reports a completed payment to the backend by copying the PaymentResult fields into the request
 * alongside the security parameters. Only the server's result code is posted on the EventBus,
 * tagged with the caller's sender code.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.PaymentResult;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobSavePayment extends JobBase {

    private PaymentResult pr;

    public JobSavePayment(String senderCode, PaymentResult pr) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.pr = pr;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // The map is a raw type, so values of whatever types the PaymentResult getters return can
        // be put into it without a compile-time type check.
        HashMap jsonObject = new HashMap<>();
        addSecurityparams(jsonObject);
        jsonObject.put("authorizationCode", pr.getAuthorizationCode());
        jsonObject.put("currency", pr.getCurrency());
        jsonObject.put("value", pr.getValue());
        jsonObject.put("requestId", pr.getRequestId());
        jsonObject.put("transactionId", pr.getTransactionId());
        // The completion timestamp is turned into a string by concatenating it with ""; the other
        // fields are put in exactly as the getters return them.
        jsonObject.put("completionTimestamp", "" + pr.getCompletionTimestamp());
        jsonObject.put("idChill", pr.getIdChill());
        jsonObject.put("idPasarela", pr.getIdPasarela());

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.savePayment(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());


        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, null, senderCode));
    }
}
