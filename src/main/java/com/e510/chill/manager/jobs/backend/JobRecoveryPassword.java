/*
 * Sends a password recovery request for one email address to the backend web service and reports
 * the outcome on the EventBus. The job is built with the email and run by the job queue. Its onRun
 * posts a VXEventResponse with the service's code and description, tagged with the caller's sender
 * code.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * This Job allow to recover a password from the user email address
 */

public class JobRecoveryPassword extends JobBase {

    private String email;

    public JobRecoveryPassword(String senderCode, String email) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        // The email goes through StringUtils.removeAccents once, here, so every run of the job
        // sends the same value.
        this.email = StringUtils.removeAccents(email);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> jsonObject = new HashMap<>();
        jsonObject.put("email", email);
        // The base class's security parameters go into the same map as the email, and that map
        // becomes the request body.
        addSecurityparams(jsonObject);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.recoveryPassword(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());

        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
    }
}
