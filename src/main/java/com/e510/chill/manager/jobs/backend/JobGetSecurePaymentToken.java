/*
 * Asks the server for a payment token for one chill and sends it to the requester. On code 0 it
 * fills token, and also tokenST with publicKeyST when tokenST is present. A PaymentToken is posted
 * whatever the code. Cancellation and retries are left to JobBase.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.PaymentToken;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobGetSecurePaymentToken extends JobBase {


    /**
     * Sent unchanged as idChill.
     */
    private String chillID;

    public JobGetSecurePaymentToken(String senderCode, String chillID) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.chillID = chillID;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        params.put("idChill", chillID);

        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getSecurePaymentToken(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        // Created before the code is checked, so the receiver always gets an object. Its fields
        // keep their defaults when the call fails or the keys are absent.
        PaymentToken paymentToken = new PaymentToken();


        if (response.code == 0) {

            JSONObject json = new JSONObject(response.respObj);


            if (json.has("token")) {
                paymentToken.token = json.getString("token");
            }
            // publicKeyST is read only together with tokenST. If it is missing, getString throws a
            // JSONException, which ends onRun before any event is posted.
            if (json.has("tokenST")) {
                paymentToken.tokenST = json.getString("tokenST");
                paymentToken.publicKeyST = json.getString("publicKeyST");
            }

        }
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, paymentToken, senderCode));
    }




}
