/*
 * Records a visit to the profile of the user with the given nick. It sends the nick and the
 * security params through setVisitUsuario synchronously, then posts the server's code and
 * description on the EventBus with no payload. A cancelled job posts code -1 under the same sender
 * code.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobSetVisitUsuario extends JobBase {

    private String nick;

    public JobSetVisitUsuario(String senderCode, String nick) {
        super(new Params(VXPriority.MID));
        this.nick = nick;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("nick", nick);
        addSecurityparams(params);
        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .setVisitUsuario(params);

        VXResponse resp = VXResponse.mapResponse(post.execute());
        // Posted on every completed call, so listeners must check the code to tell success from
        // failure.
        EventBus.getDefault().post(new VXEventResponse(resp.code, resp.description, null, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
