/*
 * Fetches the gallery requests using only the security parameters and parses each one as a
 * Chiller. It posts them in a VXArrayList keyed by nick, together with the server's code and
 * description. Any exception cancels the job instead of retrying it, and cancellation posts code
 * -1.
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

public class JobGetGalleryRequests extends JobBase {
    public JobGetGalleryRequests(String senderCode) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);

        VXResponse response = VXResponse.mapResponse(E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).getGalleryRequests(params).execute());

        // Empty unless the code is 0 and the body holds a galeriaRequests array.
        VXArrayList chillers = new VXArrayList();

        if (response.code == 0) {
            JSONObject jsonObject = new JSONObject(response.respObj);

            if (jsonObject.has("galeriaRequests")) {

                JSONArray jsonArray = jsonObject.getJSONArray("galeriaRequests");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.getJSONObject(i);

                    Chiller c = (Chiller) new Chiller().initWithDictionary(obj);
                    // String.valueOf turns a null nick into the key "null" instead of passing
                    // null.
                    chillers.addItem(String.valueOf(c.nick), c);
                }

            }
        }

        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chillers, senderCode));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
