/*
 * Loads the user's per-notification on/off settings and sends them as a list to the requester. The
 * notificationSettings object is turned into one NotificationSetting per key, holding the key as
 * idNotification and the key's integer value as enabled. The result event is posted whatever the
 * code. A cancellation, which also follows any exception since retries are off, reports -3.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.NotificationSetting;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobGetNotificationSetting extends JobBase {

    public JobGetNotificationSetting(String senderCode) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
    }


    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getNotificationSettings(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        VXArrayList<NotificationSetting> notificationSettings = new VXArrayList<>();

        if (response.code == 0) {

            JSONObject json = new JSONObject(response.respObj);

            if (json.has("notificationSettings")) {

                JSONObject jsonVal = json.getJSONObject("notificationSettings");

                // Every key becomes one entry. For example, {"likes":1,"chat":0} yields "likes"
                // enabled 1 and "chat" enabled 0, in the JSONObject's key iteration order. A value
                // that is not an integer makes getInt throw, which ends the run.
                Iterator iterator = jsonVal.keys();
                String key;
                while (iterator.hasNext()) {
                    key = (String) iterator.next();

                    NotificationSetting notificationSetting = new NotificationSetting();
                    notificationSetting.enabled = jsonVal.getInt(key);
                    notificationSetting.idNotification = key;

                    notificationSettings.add(notificationSetting);
                }


            }
        }

        // Unlike the other fetch jobs, a null description is sent, so the server's message does
        // not reach the receiver. The list is empty on failure.
        EventBus.getDefault().post(new VXEventResponse(response.code, null, notificationSettings, senderCode));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation reports -3 here, where the other fetch jobs report -1.
        EventBus.getDefault().post(new VXEventResponse(-3, null, senderCode));

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

}
