/*
 * Sends one notificationRead request with idNotificacion -1 in place of a single id. On success it
 * resets one unread counter to zero, posts NOTIFICATION_UPDATED_NUM_NOTIF, and sets leida to "1"
 * on each object in the given list. The final event carries only the code and description under
 * senderCode; cancellation and any throwable post -1 instead, without retrying.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Notification;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class JobNotificationReadAll extends JobBase {
    private List<Notification> notificationes;


    public JobNotificationReadAll(String senderCode, List<Notification> notificationes) {
        super(new Params(VXPriority.MID));

        this.notificationes = notificationes;
        this.senderCode = senderCode;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        // Uses the same endpoint as JobNotificationRead and differs only by this fixed value.
        params.put("idNotificacion", "-1");
        addSecurityparams(params);


        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);

        Response responseOri = service.notificationRead(params).execute();

        VXResponse vxResponse = VXResponse.mapResponse(responseOri);


        if (vxResponse.code == 0) {
            //Update Num Notifications unread
            if (notificationes.get(0).isAccessTicketType())
                CAStorage.setNumNotificationsTicketsUnread(0);
            else
                CAStorage.setNumNotificationsUnread(0);

            EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_UPDATED_NUM_NOTIF"));

            // Local flags change only after success; on failure the list is left as it was.
            for (Notification n : notificationes) {
                n.leida = "1";
            }

        }

        //broadcast result
        EventBus.getDefault().post(new VXEventResponse(vxResponse.code, vxResponse.description, senderCode));

    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onAdded() {
    }

}
