/*
 * Saves notification settings from a map the caller fills in, and posts the server's reply on the
 * EventBus under the caller's sender code. Any throwable from onRun cancels the job rather than
 * retrying it, so a failed request reaches listeners as code -3 from onCancel.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobSetNotificationSettings extends JobBase {
    /**
     * The caller's map is kept by reference, so the security params added in onRun end up in that
     * same map object.
     */
    private HashMap<String, String> params;
    public JobSetNotificationSettings(String senderCode, HashMap<String,String> params) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.params = params;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // This writes into the caller's map rather than a copy; reusing one map across jobs
        // carries these keys over.
        addSecurityparams(params);

        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .setNotificationSettings(params);

        VXResponse resp = VXResponse.mapResponse(post.execute());

        // Success and a non-zero code are both posted from here with the server's code.
        EventBus.getDefault().post(new VXEventResponse(resp.code, resp.description, null, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // -3 marks a cancel here, unlike the -1 used by most sibling jobs; listeners that check
        // codes must handle both.
        EventBus.getDefault().post(new VXEventResponse(-3, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // CANCEL tells the job queue not to retry, so the first network or parsing failure goes
        // straight to onCancel.
        return RetryConstraint.CANCEL;
    }
}
