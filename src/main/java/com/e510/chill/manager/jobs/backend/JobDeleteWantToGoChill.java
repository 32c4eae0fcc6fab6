/*
 * Background job that asks the backend to drop the user's want-to-go mark on a chill and then
 * reports the outcome. onRun puts the chill's idChills into the request map and sends the request
 * synchronously through the Retrofit service. On code 0 it clears the chill's tipoInscripcion and
 * passes the changed chill to DataManager so its chill lists match. Subscribers match the posted
 * VXEventResponse by senderCode.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.chill.utils.DataManager;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobDeleteWantToGoChill extends JobBase {
    /**
     * This is the instance the caller passed in, so the success path in onRun changes the caller's
     * own object.
     */
    private Chill chill;

    public JobDeleteWantToGoChill(String senderCode, Chill chill) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.chill = chill;
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);

        params.put("idChill", String.valueOf(this.chill.idChills));

        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.deleteWantToGoChill(params).execute());

        if (response.code == 0) {
            // Cleared before the DataManager call so the lists are updated with the inscription
            // already removed.
            this.chill.tipoInscripcion = null;
            DataManager.updateChillInAllChillList(this.chill);
        }

        // Posted for every code, with no description, so the receiver can tell success from
        // failure only by the code.
        EventBus.getDefault().post(new VXEventResponse(response.code, null, senderCode));
    }
}
