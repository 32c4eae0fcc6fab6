/*
 * Uploads one gallery photo as base64 text with a public flag and reports the created photo on the
 * EventBus. onRun reads the file through ImageUtils, sends the image text, the flag and the
 * security params as multipart bodies, and on code 0 bumps the profile's photo count and parses
 * the returned "usuarioFoto". Any throwable cancels instead of retrying, and the cancel posts code
 * -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.utils.ImageUtils;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobUploadGalleryPhoto extends JobBase {

    private String fotoPath;
    private int publica;

    public JobUploadGalleryPhoto(String senderCode, String fotoPath, int publica) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.fotoPath = fotoPath;
        this.publica = publica;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Defaults to an empty string, so a null path or a null result from getFotoBase64 still
        // sends a request, just with no image data.
        String fotoBase64 = "";
        if (this.fotoPath != null) {
            String tmpFotoBase64 = ImageUtils.getFotoBase64(fotoPath);

            if (tmpFotoBase64 != null) {
                fotoBase64 = tmpFotoBase64;
            }
        }

        HashMap<String, RequestBody> params = new HashMap<>();
        addSecurityparamsBody(params);
        // Despite the variable name, this body holds the base64 image content, not a file name.
        RequestBody rbFotoFileName = RequestBody.create(MediaType.parse("text/plain"), fotoBase64);
        // The int flag is sent as its decimal text, for example 1 becomes "1".
        RequestBody rbPublica = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(publica));
        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .uploadGalleryPhoto(rbFotoFileName, rbPublica, params);

        VXResponse vXResponse = VXResponse.mapResponse(post.execute());


        // Starts as a blank UsuarioFotos, so the event never has a null payload: blank on failure
        // or when "usuarioFoto" is missing.
        UsuarioFotos usuarioFoto = new UsuarioFotos();
        if (vXResponse.code == 0) {
            // The count is raised as soon as the server returns code 0, before the reply is
            // parsed.
            updateProfileNumberPhotos(1, true);

            JSONObject jObject = new JSONObject(vXResponse.respObj);
            if (jObject.has("usuarioFoto")) {
                JSONObject jobj = jObject.getJSONObject("usuarioFoto");
                usuarioFoto = (UsuarioFotos) new UsuarioFotos().initWithDictionary(jobj);
            }
        }

        EventBus.getDefault().post(new VXEventResponse(vXResponse.code, vXResponse.description, usuarioFoto, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // One attempt only; a network or JSON failure ends in onCancel.
        return RetryConstraint.CANCEL;
    }
}
