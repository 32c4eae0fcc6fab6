/*
 * Background job that calls the backend's activate-account endpoint with only the entries from
 * addSecurityparams and passes the answer back. Nothing is read from respObj: the event carries
 * just the response code and description with a null payload. onCancel posts code -1 so a waiting
 * sender still gets a reply.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobGetActivateAccount extends JobBase {

    public JobGetActivateAccount(String senderCode) {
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

        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.getActivateAccount(params).execute());
        // The payload slot is always null here, so subscribers decide success from the code alone
        // and can show the description.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, null, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
