/*
 * Sends a text post for one chill's wall to the server and broadcasts the outcome on the EventBus,
 * tagged with the caller's sender code. onRun builds the form fields, adds the security params,
 * runs the call synchronously on the job thread and, on code 0, turns the returned "chillMuro"
 * array into ChillMuroComment objects. A cancelled job posts code -1 instead.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.ChillMuroComment;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class JobSetChillMuroText extends JobBase {
    private String idChill;
    private String text;

    public JobSetChillMuroText(String senderCode, String idChill, String text) {
        super(new Params(VXPriority.MID));
        this.idChill = idChill;
        this.text = text;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("idChill", idChill);
        params.put("texto", text);
        addSecurityparams(params);
        Call<JsonObject> response = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .setChillMuro(params);

        // execute() blocks this job thread until the server answers; a thrown exception leaves
        // onRun before any event is posted.
        VXResponse vxResponse = VXResponse.mapResponse(response.execute());

        // The list is built before the code check, so the event carries a list even on a non-zero
        // code or when the "chillMuro" key is absent; in those cases it is empty.
        ArrayList<ChillMuroComment> listMuro = new ArrayList<>();
        if (vxResponse.code == 0) {
            JSONObject jobj = new JSONObject(vxResponse.respObj);
            if (jobj.has("chillMuro")){
                JSONArray ja = jobj.getJSONArray("chillMuro");
                    for (int i = 0; i < ja.length(); i++) {
                    // Each element is mapped through initWithDictionary and cast back, keeping the
                    // server's order.
                    ChillMuroComment c = (ChillMuroComment) new ChillMuroComment().initWithDictionary(ja.getJSONObject(i));
                    listMuro.add(c);
                }
            }
        }

        EventBus.getDefault().post(new VXEventResponse(vxResponse.code, vxResponse.description, listMuro, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // The cancel event has code -1 and no list, so listeners must not expect a payload.
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
