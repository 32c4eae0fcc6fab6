/*
 * Flips a gallery photo between public and non-public on the server, based on the photo's current
 * isPublic state. The new value goes out as "publica", and the same photo object is posted back on
 * the EventBus with the server's code and description. A cancelled job posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuarioFotos;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobTogglePhotoSegment extends JobBase {
    private UsuarioFotos photo;

    public JobTogglePhotoSegment(String senderCode, UsuarioFotos photo) {
        super(new Params(VXPriority.MID));
        this.photo = photo;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("idUsuariosFoto", String.valueOf(photo.idUsuariosFoto));
        // The value sent is the opposite of the current state: a public photo sends "0" and any
        // other sends "1".
        params.put("publica", photo.isPublic() ? "0" : "1");
        addSecurityparams(params);

        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .togglePhotoSegment(params);

        VXResponse resp = VXResponse.mapResponse(post.execute());

        // The photo object is posted unchanged, so the listener must flip its local state itself
        // when the code is 0.
        EventBus.getDefault().post(new VXEventResponse(resp.code, resp.description, photo, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
