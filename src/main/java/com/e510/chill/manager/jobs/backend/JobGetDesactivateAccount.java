/*
 * Sends the account deactivation request with only the security parameters and reports the
 * server's code and description to senderCode.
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

public class JobGetDesactivateAccount extends JobBase {
    public JobGetDesactivateAccount(String senderCode) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        VXResponse response = VXResponse.mapResponse(E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).getDesactivateAccount(params).execute());
        // The event carries a null payload, so success or failure is read from the code alone.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, null, senderCode));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // A cancelled job reports code -1.
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

}
