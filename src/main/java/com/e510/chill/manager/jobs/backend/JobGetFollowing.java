/*
 * Fetches the users a given nick follows and posts them, keyed by nick, as the payload of a
 * VXEventResponse to senderCode. Unlike the followers job it sends no filters, and any exception
 * cancels the job instead of retrying it.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetFollowing extends JobBase {
    private String nick;

    public JobGetFollowing(String senderCode, String nick) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.nick = nick;
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        params.put("nick", nick);

        VXResponse response = VXResponse.mapResponse(E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).getFollowing(params).execute());

        // Stays empty when the code is not 0 or the body has no following array, so the event
        // always carries a list.
        VXArrayList following = new VXArrayList();
        if (response.code == 0) {
            JSONObject jsonObject = new JSONObject(response.respObj);

            if (jsonObject.has("following")) {
                JSONArray jsonArray = jsonObject.getJSONArray("following");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.getJSONObject(i);

                    Chiller c = (Chiller) new Chiller().initWithDictionary(obj);
                    following.addItem(c.nick, c);
                }
            }
        }

        EventBus.getDefault().post(new VXEventResponse(response.code, null, following, senderCode));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation reports code -3, not the -1 that the other jobs in this package post.
        EventBus.getDefault().post(new VXEventResponse(-3, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
