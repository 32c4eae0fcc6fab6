/*
 * Marks one notification as read on the server and keeps the local unread counters in step. On
 * success it decrements either the tickets counter or the general counter, chosen by
 * isAccessTicketType, and posts NOTIFICATION_UPDATED_NUM_NOTIF; on failure or cancel it sets leida
 * back to "0". A completed run posts the notification under senderCode, while cancel posts -1
 * without it.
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

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class JobNotificationRead extends JobBase {
    private Notification notification;

    public JobNotificationRead(String senderCode, Notification notification) {
        super(new Params(VXPriority.MID));

        this.notification = notification;
        this.senderCode = senderCode;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idNotificacion", notification.idNotificacion + "");
        addSecurityparams(params);


        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);

        Response responseOri = service.notificationRead(params).execute();

        VXResponse vxResponse = VXResponse.mapResponse(responseOri);


        if (vxResponse.code == 0) {
            //Update Num Notifications unread
            if (notification.isAccessTicketType())
                CAStorage.setNumNotificationsTicketsUnread(Integer.parseInt(CAStorage.getNumNotificationsTicketsUnread()) - 1);
            else
                CAStorage.setNumNotificationsUnread(Integer.parseInt(CAStorage.getNumNotificationsUnread()) - 1);

            EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_UPDATED_NUM_NOTIF"));

        } else {
            // Sets the local flag to unread after a failed call.
            notification.leida = "0";

        }

        //broadcast result
        EventBus.getDefault().post(new VXEventResponse(vxResponse.code, vxResponse.description, notification, senderCode));

    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        notification.leida = "0";
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No retries: any throwable cancels the job, and onCancel resets leida.
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onAdded() {
    }

}
