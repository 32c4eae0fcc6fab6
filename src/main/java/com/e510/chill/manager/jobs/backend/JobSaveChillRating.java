/*
 * Sends a rating value for one chill to the backend and posts the chill the server sends back, if
 * any, on the EventBus. onRun sends idChill and value as strings along with the security
 * parameters. On code 0 it parses respObj as JSON and builds a Chill from its "chill" object with
 * initWithDictionary.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobSaveChillRating extends JobBase {

    private int idChill;
    private int value;

    public JobSaveChillRating(String senderCode, int idChill, int value) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.idChill = idChill;
        this.value = value;
    }

    @Override
    public void onAdded() {



    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> jsonObject = new HashMap<>();
        // The int id and value go out as decimal strings, e.g. idChill 42 becomes "42".
        jsonObject.put("idChill", String.valueOf(idChill));
        jsonObject.put("value", String.valueOf(value));
        addSecurityparams(jsonObject);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.saveChillRating(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());

        // chill stays null on any non-zero code or when the response has no "chill" key, and the
        // event then carries that null.
        Chill chill = null;
        if (response.code == 0){

            JSONObject jsonResponse = new JSONObject(response.respObj);
            if (jsonResponse.has("chill")) {

                JSONObject jsonChill = jsonResponse.getJSONObject("chill");
                chill = (Chill) new Chill().initWithDictionary(jsonChill);
            }
        }

        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chill, senderCode));
    }
}
