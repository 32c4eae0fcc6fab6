/*
 * Background job that asks the web service to accept gallery access for one chiller, identified by
 * nick plus the device security fields. When the queue runs it, onRun makes the call
 * synchronously. On a zero response code it sets the chiller's galeriaPermitida to "1". It then
 * posts a VXEventResponse carrying the chiller and senderCode, so the requester can match the
 * answer. A thrown exception is not retried; the job is cancelled and onCancel posts code -1
 * instead.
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

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobAcceptAccessGallery extends JobBase {

    private Chiller chiller;

    public JobAcceptAccessGallery(String senderCode, Chiller chiller) {
        super(new Params(VXPriority.MID));
        this.chiller = chiller;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        final HashMap<String, String> params = new HashMap<>();
        params.put("nick", this.chiller.nick);
        addSecurityparams(params);

        VXResponse response = VXResponse.mapResponse(
                E510Communication.getRetrofitManager().getRetrofit()
                        .create(ChillAppWSService.class).acceptAccessGallery(params).execute());
        // Only code 0 counts as success. The chiller is updated before the event is posted, so
        // listeners that read the flag see the new value.
        if (response.code == 0){
            this.chiller.galeriaPermitida = "1";
        }
        EventBus.getDefault().post(new VXEventResponse(
                response.code, response.description, this.chiller, this.senderCode));
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, this.senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
