/*
 * Background job that checks an affiliate code with the web service. onRun sends the code under
 * the key "codigo" together with the device security parameters. It posts the response code and
 * description back with the checked code and senderCode; the job itself stores nothing. Any
 * exception cancels the job without retry, and onCancel then posts code -1 with no payload.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobAffiliateCode extends JobBase {

    private String code;

    public JobAffiliateCode(final String senderCode, final String code) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.code = code;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        final HashMap<String, String> params = new HashMap<>();
        // The security fields are deviceId, locale, platform and build, so adding them first
        // cannot overwrite "codigo".
        addSecurityparams(params);
        params.put("codigo", code);

        VXResponse response = VXResponse.mapResponse(
                E510Communication.getRetrofitManager().getRetrofit()
                        .create(ChillAppWSService.class).checkAffiliateCode(params).execute());
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, code, this.senderCode));
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
