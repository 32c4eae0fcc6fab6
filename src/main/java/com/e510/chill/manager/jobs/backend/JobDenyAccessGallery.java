/*
 * Background job that asks the backend to deny one chiller, identified by nick, access to the
 * gallery. onRun sends the nick plus the entries from addSecurityparams and, on code 0, sets the
 * chiller's galeriaPermitida to "-1". It then posts the result with that same Chiller object
 * attached. A thrown error cancels the job instead of retrying it, and onCancel then posts code -1
 * so the sender still gets a reply.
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

public class JobDenyAccessGallery extends JobBase {

    private Chiller chiller;


    public JobDenyAccessGallery(String senderCode, Chiller chiller) {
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

        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.denyAccessGallery(params).execute());

        if (response.code == 0) {
            // The change is made in place on the caller's Chiller, and that object is the one sent
            // in the event, so subscribers see the new value without reloading.
            chiller.galeriaPermitida = "-1";
        }
        // The description is posted on both success and failure, and the Chiller is attached even
        // when the code is non-zero and nothing was changed.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, this.chiller, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Returning CANCEL means the queue never re-runs this job after an exception; it goes
        // straight to onCancel and its -1 event.
        return RetryConstraint.CANCEL;
    }
}
