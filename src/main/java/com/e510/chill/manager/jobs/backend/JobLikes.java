/*
 * Likes or unlikes a chill on the server and posts the outcome through EventBus with the chill id
 * as payload. A jobTypeLike of 1 selects like and any other value selects unLike; JobLike fixes it
 * at 1.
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

import retrofit2.Call;
import retrofit2.Response;

public class JobLikes extends JobBase {

    private String idChill;
    private int jobTypeLike;


    public JobLikes(String senderCode, int idChill, int jobTypeLike) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        // Stored as a string once, e.g. 42 becomes "42", because it serves as both the request
        // value and the event payload.
        this.idChill = idChill + "";
        this.jobTypeLike = jobTypeLike;

    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        addSecurityparams(params);
        params.put("idChill", idChill);


        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);

        Call call = 1 == jobTypeLike ? service.like(params) : service.unLike(params);
        Response responseOri = call.execute();
        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        // Every non-zero code, whatever the server said, is collapsed to -8 and the description is
        // dropped, so receivers see only 0, -8, or -1 from onCancel.
        if (0 != vxResponse.code) {
            vxResponse.code = -8;
        }

        EventBus.getDefault().post(new VXEventResponse(
                vxResponse.code,
                null, idChill, senderCode));
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, idChill, senderCode));
    }

    @Override
    public void onAdded() {
    }


}
