/*
 * Sends the id and estado of one notification to the processNotif endpoint and returns the
 * notifications list from the response, keyed by id, through EventBus under senderCode. onRun
 * blocks on the HTTP call, parses only when the mapped code is 0, and posts on every completed
 * run; a throwable cancels the job without retry, and onCancel posts -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Notification;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class JobProcessNotif extends JobBase {


    private Notification notification;

    public JobProcessNotif(String senderCode, Notification notification) {
        super(new Params(VXPriority.MID));

        this.notification = notification;
        this.senderCode = senderCode;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("idNotificacion",String.valueOf(notification.idNotificacion));
        // The caller must set estado before the job runs; its current value is sent unchanged.
        params.put("estado",notification.estado);
        addSecurityparams(params);


        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);

        Response responseOri = service.processNotif(params).execute();

        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        JSONObject jResponse;
        JSONArray jArray;
        JSONObject jNotif;
        VXArrayList notifications = new VXArrayList();


        if (vxResponse.code == 0) {
            jResponse = new JSONObject(vxResponse.respObj);


            if (jResponse.has("notificaciones")) {
                jArray = jResponse.getJSONArray("notificaciones");
                for (int i = 0; i < jArray.length(); i++) {
                    jNotif = jArray.getJSONObject(i);
                    // This local variable shadows the field, so inside the loop notification is
                    // the parsed item, not the one sent.
                    Notification notification = (Notification) new Notification().initWithDictionary(jNotif);

                    // Items are keyed by their id string, e.g. id 8 under "8"; a missing
                    // notificaciones key leaves the list empty.
                    notifications.addItem(String.valueOf(notification.idNotificacion), notification);
                }
            }

        }

        //broadcast result
        EventBus.getDefault().post(new VXEventResponse(vxResponse.code, vxResponse.description, notifications, senderCode));

    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No retries for any throwable.
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onAdded() {
    }

}
