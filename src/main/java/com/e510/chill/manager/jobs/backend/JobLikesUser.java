/*
 * Likes or unlikes a user, identified by nick, and posts only the outcome code through EventBus
 * under senderCode. A jobTypeLike of 1 calls likeUsuario and any other value calls unLikeUsuario;
 * JobLikeUser fixes it at 1.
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

public class JobLikesUser extends JobBase {

    private String nick;
    private int jobTypeLike;


    public JobLikesUser(String senderCode, String nick, int jobTypeLike) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.nick = nick;
        this.jobTypeLike = jobTypeLike;
    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        addSecurityparams(params);
        params.put("nick", nick);


        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);

        Call call = 1 == jobTypeLike ? service.likeUsuario(params) : service.unLikeUsuario(params);
        Response responseOri = call.execute();
        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        // Any failure code becomes -8, so receivers cannot tell server errors apart.
        if (0 != vxResponse.code) {
            vxResponse.code = -8;
        }

        // The event carries an empty description and no payload, not even the nick, so a receiver
        // tells requests apart only by senderCode.
        EventBus.getDefault().post(new VXEventResponse(
                vxResponse.code,
                "",
                senderCode
        ));
    }




    @Override
    public void onAdded() {
    }


}
