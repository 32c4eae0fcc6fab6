/*
 * Asks the backend to broadcast a chill through sendChillDifusion, sending the chill's id with the
 * security parameters. The server's code and description are posted on the EventBus. Failed runs
 * are not retried: any throwable from onRun cancels the job, and onCancel still answers the caller
 * with code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobSendDifusionChill extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobSendDifusionChill.class);

    private Chill chill;



    public JobSendDifusionChill(String senderCode, Chill chill) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.chill = chill;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> jsonObject = new HashMap<>();
        addSecurityparams(jsonObject);
        // The id is read from chill.idChills and sent as a string, e.g. 7 becomes "7".
        jsonObject.put("idChill", "" + chill.idChills);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.sendChillDifusion(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());


        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
    }

    /**
     * Posts code -1 with no description, tagged with senderCode, whenever the job is cancelled.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    /**
     * CANCEL is returned whatever the throwable, runCount or maxRunCount, so no run is ever
     * repeated.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        return RetryConstraint.CANCEL;
    }
}
