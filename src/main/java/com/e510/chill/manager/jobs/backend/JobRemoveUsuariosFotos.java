/*
 * Deletes one or more user photos by id on the backend and, on success, passes the number of ids
 * sent to updateProfileNumberPhotos. The ids travel as one comma-separated string under
 * idUsuariosFotos. A throwable during the run cancels the job without retry, and onCancel posts
 * code -1.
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

import retrofit2.Call;

public class JobRemoveUsuariosFotos extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobRemoveUsuariosFotos.class);

    private String idUsuariosFotos;

    public JobRemoveUsuariosFotos(String senderCode, String idUsuariosFotos) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.idUsuariosFotos = idUsuariosFotos;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> jsonObject = new HashMap<>();
        jsonObject.put("idUsuariosFotos", this.idUsuariosFotos);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.removeUsuariosFotos(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());

        if (response.code == 0) {
            // The count is the number of comma-separated ids, e.g. "12,15,20" gives 3; split drops
            // trailing empty strings, so "12,15," gives 2.
            int numberOfPhotos = idUsuariosFotos.split(",").length;

            updateProfileNumberPhotos(numberOfPhotos, false);
        }

        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
    }

    /**
     * Runs on cancellation, including after any throwable from onRun, so the caller still receives
     * an event, with code -1 and no description.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        return RetryConstraint.CANCEL;
    }
}
