/*
 * Sends a club code to the backend on the job queue thread and reports the outcome through
 * EventBus. The run step adds the security parameters, posts the code and maps the HTTP response
 * to a code and a description. That result is broadcast together with the submitted code and the
 * sender tag. Any exception cancels the job without retrying, and cancellation broadcasts code -1
 * so subscribers always get an answer.
 */
package com.e510.chill.manager.jobs;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.jobs.backend.JobBase;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Retrofit;

public class JobClubCode extends JobBase {
    private String code;

    public JobClubCode(String sender, String code) {
        // senderCode comes from JobBase and lets subscribers match the event to the screen that
        // queued the job.
        super(new Params(VXPriority.MID));
        this.senderCode = sender;
        this.code = code;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> parameters = new HashMap<>();
        // The security parameters go in before the code, so a security key named "codigo" would be
        // overwritten by the code.
        addSecurityparams(parameters);
        parameters.put("codigo", code);

        Retrofit retorfit = E510Communication.getRetrofitManager().getRetrofit();
        ChillAppWSService service = retorfit.create(ChillAppWSService.class);
        Call<ResponseBody> call = service.checkClubCode(parameters);
        // call.execute is blocking, which is acceptable here because the job queue runs onRun off
        // the UI thread.
        VXResponse vxResponse = VXResponse.mapResponse(call.execute());

        VXEventResponse eventResponse = new VXEventResponse(vxResponse.code, vxResponse.description, code, senderCode);
        EventBus.getDefault().post(eventResponse);

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A failed request, for example a network error, is never retried; it goes straight to
        // onCancel.
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // The failure event carries no code payload, only -1 and the sender, unlike the success
        // event, which includes the submitted code.
        VXEventResponse eventResponse = new VXEventResponse(-1, null, senderCode);
        EventBus.getDefault().post(eventResponse);
    }
}
