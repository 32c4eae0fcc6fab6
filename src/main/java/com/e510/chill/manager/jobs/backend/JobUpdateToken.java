/*
 * Sends a push token to the server and, on code 0, stores it under "push_token_confirmed" in
 * Prefs. No event is posted, on success, failure or cancel, so callers get no reply from this job.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.Prefs;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;

public class JobUpdateToken extends JobBase {

    private String token;

    public JobUpdateToken(String token) {
        super(new Params(VXPriority.MID));
        this.token = token;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        // The token is put after the security params, so a clashing key would be overwritten by
        // it.
        params.put("token", token);
        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .updatePushCode(params);

        VXResponse resp = VXResponse.mapResponse(post.execute());
        if (resp.code == 0) {
            // Saved only on code 0, so the stored value is the last token the server accepted.
            Prefs.saveData("push_token_confirmed", token);
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }
}
