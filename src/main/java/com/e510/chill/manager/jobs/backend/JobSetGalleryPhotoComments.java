/*
 * Posts a comment on one gallery photo and relays only the server's code and description on the
 * EventBus, with no payload. The photo id and text go out as form fields along with the security
 * params, and the call runs synchronously inside onRun. A cancelled job posts code -1 with the
 * same sender code, so listeners can match the failure to their request.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobSetGalleryPhotoComments extends JobBase {

    private String photoID;
    private String text;

    public JobSetGalleryPhotoComments(String senderCode, String photoId, String text) {
        super(new Params(VXPriority.MID));
        this.photoID = photoId;
        this.text = text;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("idUsuariosFotos", photoID);
        params.put("comentario", text);
        addSecurityparams(params);
        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .setComentariosUsuariosFotos(params);

        VXResponse resp = VXResponse.mapResponse(post.execute());

        // The payload is null even on success, so a listener that needs the new comment must fetch
        // it separately.
        EventBus.getDefault().post(new VXEventResponse(resp.code, resp.description, null, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
