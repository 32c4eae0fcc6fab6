/*
 * Background job that fetches the comment wall of one chill and posts it as a list of
 * ChillMuroComment. onRun sends idChill along with the entries from addSecurityparams. On code 0
 * it turns each element of the "chillMuro" array in respObj into a comment, keeping the server's
 * order. If the job is cancelled, onCancel posts code -1 with no payload.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.ChillMuroComment;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetChillMuro extends JobBase {

    private String idChill;

    public JobGetChillMuro(String senderCode, String idChill) {
        super(new Params(VXPriority.MID));
        this.idChill = idChill;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("idChill", this.idChill);
        addSecurityparams(params);
        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.getChillMuro(params).execute());
        // Created before the request so the event always carries a list: it is empty on a non-zero
        // code or when chillMuro is missing, and never null.
        ArrayList<ChillMuroComment> chillMuroComms = new ArrayList<>();
        if (response.code == 0) {
            JSONObject jsOb = new JSONObject(response.respObj);
            if (jsOb.has("chillMuro")) {
                JSONArray chillsmuroC = jsOb.getJSONArray("chillMuro");
                for (int i=0; i < chillsmuroC.length(); i++) {
                    // getJSONObject throws if an element is not an object. That ends the whole
                    // run, so a partial list is never posted.
                    JSONObject jsonObject = chillsmuroC.getJSONObject(i);
                    ChillMuroComment chillMuroComment = (ChillMuroComment) new ChillMuroComment().initWithDictionary(jsonObject);
                    chillMuroComms.add(chillMuroComment);
                }

            }

        }
        // The description is passed through on every path, next to the list.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chillMuroComms, senderCode));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

}
