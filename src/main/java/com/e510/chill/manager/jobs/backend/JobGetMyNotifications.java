/*
 * Fetches the user's notifications, optionally limited to tickets, and sends them to the
 * requester. On code 0 the JobBase helper processNotifResponse fills the list, and an unread-count
 * refresh event is posted before the result event. A cancellation, which retries turned off make
 * follow any exception, posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobGetMyNotifications extends JobBase {


    /**
     * When true, the request carries onlyTickets="1". When false, the key is left out rather than
     * sent as "0".
     */
    private boolean onlyTickets;

    public JobGetMyNotifications(String senderCode, boolean onlyTickets) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.onlyTickets = onlyTickets;

    }


    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<>();

        addSecurityparams(params);
        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getMyNotifications(params);
        if(onlyTickets) {
            params.put("onlyTickets", "1");
        }
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        VXArrayList notifications = new VXArrayList();

        if (response.code == 0) {

            processNotifResponse(response, notifications);

            // This event is posted only on success, after the list has been filled.
            EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_UPDATED_NUM_NOTIF"));
        }

        // The list is sent even on failure, when it is empty, so receivers always get a non-null
        // list.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, notifications, senderCode));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Exceptions from execute or parsing are not retried; the job is cancelled and onCancel
        // reports -1.
        return RetryConstraint.CANCEL;
    }

}
