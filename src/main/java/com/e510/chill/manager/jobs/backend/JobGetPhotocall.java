/*
 * Loads the photocall, a list of user photos, and sends it to the requester. Only the security
 * params are sent. On code 0 each entry of the photocall array becomes a UsuarioFotos added under
 * its idUsuariosFoto. The result event goes out whatever the code. Exceptions are not retried, so
 * they lead to onCancel and a code -1 event.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuarioFotos;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class JobGetPhotocall extends JobBase {


    public JobGetPhotocall(String senderCode) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
    }


    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<>();

        addSecurityparams(params);

        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getPhotocall(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        // This list stays empty on failure or when the key is missing, so the receiver never gets
        // null.
        VXArrayList<UsuarioFotos> photocall = new VXArrayList<>();

        if (response.code == 0) {

            JSONObject json = new JSONObject(response.respObj);

            if (json.has("photocall")) {
                JSONArray array = json.getJSONArray("photocall");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    UsuarioFotos foto = (UsuarioFotos) new UsuarioFotos().initWithDictionary(jsonObject);
                    // The key is idUsuariosFoto converted to a string.
                    photocall.addItem(String.valueOf(foto.idUsuariosFoto), foto);
                }
            }
        }
        // The server's code and description are passed on unchanged.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, photocall, senderCode));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // CANCEL stops at the first exception, whether from the network call or from JSON parsing.
        return RetryConstraint.CANCEL;
    }

}
