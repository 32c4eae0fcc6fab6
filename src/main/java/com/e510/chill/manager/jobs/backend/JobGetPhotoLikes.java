/*
 * Fetches the users who liked one photo and sends them as a list to the requester. On code 0 each
 * entry of the likes array becomes a UsuarioLike, in the server's order. The list is sent whatever
 * the code; it is empty when the call fails or the key is missing. Cancellation posts code -1, and
 * retry behaviour is left to JobBase.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuarioLike;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class JobGetPhotoLikes extends JobBase {


    /**
     * The photo id is kept as a string and sent under idUsuariosFotos.
     */
    private String idPhoto;

    public JobGetPhotoLikes(String senderCode, String idPhoto) {
        super(new Params(VXPriority.MID));
        this.idPhoto = idPhoto;
        this.senderCode = senderCode;
    }


    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("idUsuariosFotos", idPhoto);
        addSecurityparams(params);
        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getPhotoLikes(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());
        // A plain ArrayList keeps the likes in array order, with no key per entry, unlike the
        // VXArrayList the other fetch jobs fill.
        ArrayList<UsuarioLike> likainPhoto = new ArrayList<>();

        if (response.code == 0) {

            JSONObject json = new JSONObject(response.respObj);

            // When the likes key is absent, an empty list is still sent with code 0.
            if (json.has("likes")) {
                JSONArray array = json.getJSONArray("likes");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    UsuarioLike like = (UsuarioLike) new UsuarioLike().initWithDictionary(jsonObject);
                    likainPhoto.add(like);
                }
            }

        }


        // The server's description travels with the list, so a failure message reaches the
        // receiver.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, likainPhoto, senderCode));


    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));

    }


}
