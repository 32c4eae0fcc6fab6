/*
 * Sends a noGoChill request for one chill and, on success, clears its tipoInscripcion and estado
 * and pushes the changed object to DataManager.updateChillInAllChillList. It then posts the chill
 * through EventBus under senderCode.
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

import retrofit2.Response;

public class JobNoGoChill extends JobBase {

    private Chill chill;


    public JobNoGoChill(String senderCode,  Chill chill) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.chill = chill;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        addSecurityparams(params);
        params.put("idChill", String.valueOf(chill.idChills));

        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);


        Response responseOri = service.noGoChill(params).execute();

        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        if (vxResponse.code == 0) {

            // Both fields are cleared on the same object the caller passed, so every holder of
            // that reference sees the change.
            chill.tipoInscripcion = null;
            chill.estado = null;
            //update all lists
            DataManager.updateChillInAllChillList(chill);

        }


        // The chill is posted on failure too, with its fields unchanged.
        EventBus.getDefault().post(new VXEventResponse(vxResponse.code, null, chill, senderCode));
    }

    @Override
    public void onAdded() {
    }


}
