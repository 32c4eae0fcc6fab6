/*
 * Unblocks the user with the chiller's nick, first on the server and then locally. Only after code
 * 0 does it call changeStatusChiller with "0" and unblock the Firebase chat for the chiller's
 * firebaseUid, so a rejected request leaves local and chat state as they were. The chiller is
 * posted back on the EventBus, and any throwable cancels the job with code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobUnBloqUser extends JobBase {

    private  Chiller chiller;

    public JobUnBloqUser(String senderCode, Chiller chiller) {
        super(new Params(VXPriority.MID));
        this.chiller = chiller;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("nick", chiller.nick);
        addSecurityparams(params);

        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .unBloqUser(params);

        VXResponse resp = VXResponse.mapResponse(post.execute());

        if (resp.code == 0) {
            changeStatusChiller(chiller, "0");
            // Runs after the status change; if it throws, the status change has already happened
            // and no event is posted from onRun.
            E510Firebase.INSTANCE.unblockChat(chiller.firebaseUid);
        }

        EventBus.getDefault().post(new VXEventResponse(resp.code, resp.description, chiller, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // No retry: a failed request goes straight to onCancel.
        return RetryConstraint.CANCEL;
    }
}
