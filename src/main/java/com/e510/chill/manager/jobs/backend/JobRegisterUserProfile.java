/*
 * Creates the user's profile by sending the Chiller fields and an optional photo to the
 * createProfile service as a multipart request, then posts the result on the EventBus. The fields
 * sent depend on chiller.tipo: every type other than club and partner sends body details, couples
 * also send the second person's data, and clubs or partners send a web address. A photo path that
 * yields no Base64 data stops the job before the network call. On success the response goes to
 * saveChiller, and a first completion is also logged to Firebase and triggers a chat-name check.
 */
package com.e510.chill.manager.jobs.backend;

import android.os.Bundle;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.ImageUtils;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobRegisterUserProfile extends JobBase {

    private Chiller chiller;
    private String fotoPath;

    public JobRegisterUserProfile(String senderCode, Chiller chiller, String fotoPath) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.chiller = chiller;
        this.fotoPath = fotoPath;
    }

    @Override
    public void onAdded() {



    }

    @Override
    public void onRun() throws Throwable {

        // Each value is wrapped as a RequestBody by toRequestBody to match the multipart service
        // call; numbers become strings by concatenation with "".
        HashMap<String, RequestBody> jsonObject = new HashMap<>();

        jsonObject.put("nick", toRequestBody(chiller.nick));
        jsonObject.put("tipo", toRequestBody("" + chiller.tipo));
        jsonObject.put("descrip", toRequestBody(chiller.descrip));
        jsonObject.put("fechaNacimiento", toRequestBody("" + chiller.fechaNacimiento));
        // Country and province are left out when null, rather than sent as the text "null" that
        // concatenation with "" would produce.
        if (chiller.pais != null)
            jsonObject.put("pais", toRequestBody("" + chiller.pais));
        if (chiller.provincia != null)
            jsonObject.put("provincia", toRequestBody("" + chiller.provincia));

        if (chiller.tipo != Constants.SEX_CLUB && chiller.tipo != Constants.SEX_PARTNER) {
            jsonObject.put("complexion", toRequestBody("" + chiller.complexion));
            jsonObject.put("prefSexual", toRequestBody("" + chiller.prefSexual));

            if (!ChillApplication.isSwingerApp())
                jsonObject.put("tribuUrbana", toRequestBody("" + chiller.tribuUrbana));
            jsonObject.put("peso", toRequestBody("" + chiller.peso));
            jsonObject.put("altura", toRequestBody("" + chiller.altura));
        }

        // For a couple, the second person's fields are sent with a 2 suffix, and pais2 and
        // provincia2 follow the same null rule as the first pair.
        if (chiller.tipo == Constants.SEX_COUPLE) {
            jsonObject.put("nombre", toRequestBody(chiller.nombre));
            jsonObject.put("nombre2", toRequestBody(chiller.nombre2));
            jsonObject.put("fechaNacimiento2", toRequestBody("" + chiller.fechaNacimiento2));

            jsonObject.put("complexion2", toRequestBody("" + chiller.complexion2));
            jsonObject.put("prefSexual2", toRequestBody("" + chiller.prefSexual2));
            jsonObject.put("peso2", toRequestBody("" + chiller.peso2));
            jsonObject.put("altura2", toRequestBody("" + chiller.altura2));
            if (chiller.pais2 != null)
                jsonObject.put("pais2", toRequestBody("" + chiller.pais2));
            if (chiller.provincia2 != null)
                jsonObject.put("provincia2", toRequestBody("" + chiller.provincia2));

        } else if (chiller.tipo == Constants.SEX_CLUB || chiller.tipo == Constants.SEX_PARTNER) {
            jsonObject.put("web", toRequestBody(chiller.web));
        }

        addSecurityparamsBody(jsonObject);


        // fotoBase64 starts empty so a profile without a photo still sends an empty text part; a
        // null result from ImageUtils counts as empty too.
        String fotoBase64 = "";
        if (fotoPath != null)
            fotoBase64 = ImageUtils.getFotoBase64(fotoPath);
        if (fotoBase64 == null)
            fotoBase64 = "";

        // Only a path that was given but yields no data is an error: the job posts code -20 with
        // the localized alert_foto_not_uploaded text and returns without calling the service.
        if (fotoPath != null && "".equals(fotoBase64)) {
            EventBus.getDefault().post(new VXEventResponse(-20, ChillApplication.INSTANCE.getString(R.string.alert_foto_not_uploaded), senderCode));
            return;
        }

        final RequestBody stringFoto = RequestBody.create(MediaType.parse("text/plain"), fotoBase64);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.createProfile(stringFoto, jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());

        if (response.code == 0) {

            // Firebase - Un usuario completa su perfil por primera vez.
            if (CAStorage.getProfile() == null) {
                Bundle params;
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                params = new Bundle();
                params.putString("nick", chiller.nick);
                mFirebaseAnalytics.logEvent("perfil_completado", params);

                // Crashlytics - Add userName
                FirebaseCrashlytics.getInstance().setUserId(chiller.nick);

                // Comprobamos el nombre del chat
                E510Firebase.INSTANCE.checkChatNameForChats(chiller.nick);
            }

            saveChiller(response);
        }

        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
    }

    /**
     * The job queue calls this when the job is cancelled, which with the retry rule below includes
     * any throwable from onRun; the caller then gets code -1 and no description.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    /**
     * Returning CANCEL means a failed run is never retried.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {

        return RetryConstraint.CANCEL;
    }
}
