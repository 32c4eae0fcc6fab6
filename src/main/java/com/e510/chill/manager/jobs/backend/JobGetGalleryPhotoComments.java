/*
 * Loads the comments on one gallery photo, identified by idUsuariosFotos. It posts them to
 * senderCode as a plain ArrayList of UsuariosFotosComentarios, together with the server's code and
 * description.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuariosFotosComentarios;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetGalleryPhotoComments extends JobBase {
    private String photoID;

    public JobGetGalleryPhotoComments(String senderCode, String photoID) {
        super(new Params(VXPriority.MID));
        this.photoID = photoID;
        this.senderCode = senderCode;
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("idUsuariosFotos", photoID);
        addSecurityparams(params);

        VXResponse response = VXResponse.mapResponse(E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).getComentariosUsuariosFotos(params).execute());

        // Items keep the server's order and are not keyed, so repeated comments all stay. The list
        // is empty when the code is not 0 or comentarios is missing.
        ArrayList comments = new ArrayList();
        if (response.code == 0) {
            JSONObject jsonObject = new JSONObject(response.respObj);
            if (jsonObject.has("comentarios")) {
                JSONArray jsonArray = jsonObject.getJSONArray("comentarios");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    comments.add((UsuariosFotosComentarios) new UsuariosFotosComentarios().initWithDictionary(obj));
                }
            }
        }
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, comments, senderCode));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation reports code -1 with no payload.
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
