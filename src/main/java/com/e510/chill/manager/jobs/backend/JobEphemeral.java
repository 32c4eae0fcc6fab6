/*
 * Background job that fetches an ephemeral value from the backend for a given apiVersion and hands
 * it to the sender through EventBus. onRun sends apiVersion together with the entries from
 * addSecurityparams. On code 0 it reads the "ephemeral" string out of respObj, then posts it with
 * the response code and description. If the job is cancelled, onCancel posts code -1 instead.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JobEphemeral extends JobBase {

    private String apiVersion;

    public JobEphemeral(String senderCode, String apiVersion) {
        super(new Params(VXPriority.MID));
        this.apiVersion = apiVersion;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("apiVersion", apiVersion) ;
        addSecurityparams(params);

        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.getEphemeral(params).execute());
        // Stays empty when the code is non-zero or respObj lacks the key, so the event always
        // carries a non-null String.
        String eph = "";
        if (response.code == 0) {
            // respObj is parsed only on success. If it is not valid JSON, the JSONException leaves
            // onRun and the job queue deals with it, so no event is posted from here.
            JSONObject jsObject = new JSONObject(response.respObj);
            if (jsObject.has("ephemeral")) {
                eph = jsObject.getString("ephemeral");

            }
        }
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, eph,  senderCode));


    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        // This reply carries neither a description nor a value, unlike the one posted from onRun.
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
