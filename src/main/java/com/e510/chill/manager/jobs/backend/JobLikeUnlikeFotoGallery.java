/*
 * Likes or unlikes one gallery photo on the server and, on success, updates the same UsuarioFotos
 * object in place before posting it through EventBus under senderCode. The boolean like chooses
 * both the endpoint and the direction of the local counter change.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuarioFotos;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobLikeUnlikeFotoGallery extends JobBase {

    private UsuarioFotos uf;
    private boolean like;

    public JobLikeUnlikeFotoGallery(String senderCode, UsuarioFotos uf, boolean like) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.uf = uf;
        this.like = like;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        addSecurityparams(params);

        params.put("idUsuariosFotos", uf.idUsuariosFoto + "");

        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);

        // Only one of the two calls runs, picked by like.
        VXResponse vxResponse = VXResponse.mapResponse(
                like ? service.likeUsuariosFotos(params).execute() : service.unlikeUsuariosFotos(params).execute() );

        if (vxResponse.code == 0) {
            uf.isLike = like ? 1 : 0;

            uf.likes += like ? 1 : -1;
            // Clamps the count at zero, e.g. likes 0 with an unlike becomes -1, then 0.
            uf.likes = uf.likes < 0 ? 0 : uf.likes;

        }

        // The photo is posted on failure too, unchanged, with an empty description.
        EventBus.getDefault().post(new VXEventResponse(
                vxResponse.code, "",  uf, senderCode
        ));
    }

    @Override
    public void onAdded() {

    }


}
