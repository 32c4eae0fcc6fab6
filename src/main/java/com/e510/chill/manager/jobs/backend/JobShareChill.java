/*
 * Shares one chill with a list of chillers and refreshes the chill's share count from the server's
 * reply. onRun sends the chill id and the nicks from getNicks, and on code 0 copies numShares from
 * the returned "chill" object into the caller's Chill instance. Any throwable cancels instead of
 * retrying, and the cancel posts code -3.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobShareChill extends JobBase {

    private Chill chill;
    private  ArrayList<Chiller> chillers;

    public JobShareChill(String senderCode, Chill chill, ArrayList<Chiller> chillers) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.chill = chill;
        this.chillers = chillers;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        // The security params go in first; the two request fields put after them would replace any
        // entry with the same key.
        addSecurityparams(params);

        params.put("idChill", String.valueOf(chill.idChills));
        params.put("nicks", getNicks(chillers));

        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .shareChill(params);

        VXResponse vXResponse = VXResponse.mapResponse(post.execute());

        if (vXResponse.code == 0) {
            JSONObject jobj = new JSONObject(vXResponse.respObj);
            if (jobj.has("chill")) {
                Chill tmpChill = (Chill) new Chill().initWithDictionary(jobj.getJSONObject("chill"));
                // Only numShares is copied, and onto the same Chill reference the caller passed
                // in, so the caller sees the new count without a payload in the event.
                chill.numShares = tmpChill.numShares;
            }
        }

        // No description or payload is sent, only the code; listeners read the updated count from
        // their own Chill object.
        EventBus.getDefault().post(new VXEventResponse(vXResponse.code, null, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-3, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // CANCEL means one failure ends the job and triggers onCancel with -3.
        return RetryConstraint.CANCEL;
    }
}
