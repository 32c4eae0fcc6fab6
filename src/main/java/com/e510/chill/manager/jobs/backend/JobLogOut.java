/*
 * Sends a logout request with only the security parameters and posts the mapped code and
 * description through EventBus under senderCode. The call is synchronous in onRun; if it throws,
 * shouldReRunOnThrowable cancels rather than retries, and onCancel reports -1. No local data is
 * changed here.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class JobLogOut extends JobBase {
    private static final String TAG = LogUtil.makeLogTag(JobLogOut.class);


    public JobLogOut(String senderCode) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        addSecurityparams(params);

        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);


        Response responseOri = service.logout(params).execute();

        // The result is posted whatever the code, so a failed logout still reaches the receiver
        // with the server description.
        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        //broadcast result
        EventBus.getDefault().post(new VXEventResponse(
                vxResponse.code, vxResponse.description, senderCode));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }


    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Throwables never trigger a retry; the job queue cancels the job and calls onCancel.
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onAdded() {
    }

}
