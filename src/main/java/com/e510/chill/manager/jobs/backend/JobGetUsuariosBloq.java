/*
 * Loads the list of users the current user has blocked and sends it to the requester. Only the
 * security params are sent. On code 0 each entry of usuariosBloq becomes a Chiller added under its
 * nick. The list is posted whatever the code. Exceptions are not retried, so they lead to onCancel
 * and a code -1 event.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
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

public class JobGetUsuariosBloq extends JobBase {


    public JobGetUsuariosBloq(String senderCode) {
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
        Call<VXResponse> callApi = apiService.getUsuariosBloq(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        // This list stays empty on failure or when the key is missing, so the receiver never gets
        // null.
        VXArrayList<Chiller> chillers = new VXArrayList<>();

        if (response.code == 0) {

            JSONObject json = new JSONObject(response.respObj);

            // A missing usuariosBloq key with code 0 gives an empty list.
            if (json.has("usuariosBloq")) {
                JSONArray array = json.getJSONArray("usuariosBloq");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Chiller chiller = (Chiller) new Chiller().initWithDictionary(jsonObject);
                    // Blocked users are added under their nick, where the other fetch jobs use a
                    // numeric id converted to a string.
                    chillers.addItem(chiller.nick, chiller);
                }
            }
        }
        // The server's code and description are passed on unchanged.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chillers, senderCode));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // CANCEL stops at the first exception, whether from execute or from parsing.
        return RetryConstraint.CANCEL;
    }
}
