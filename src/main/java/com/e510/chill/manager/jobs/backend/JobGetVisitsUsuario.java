/*
 * Loads a list of profile visits, sending only the parameters addSecurityparams adds, and posts
 * the parsed UsuarioPrefilVisitados entries through EventBus under senderCode. Parsing happens
 * only when the mapped code is 0; otherwise, or when the visits key is missing, the posted list is
 * empty.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuarioPrefilVisitados;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class JobGetVisitsUsuario extends JobBase {

    public JobGetVisitsUsuario(String senderCode) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        // No other key is added, so the server picks whose visits to return from these parameters
        // alone.
        addSecurityparams(params);

        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);


        Response responseOri = service.getVisitsUsuario(params).execute();

        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        JSONObject jResponse;
        JSONArray jArray;
        JSONObject jObj;
        VXArrayList records = new VXArrayList();


        if (vxResponse.code == 0) {
            jResponse = new JSONObject(vxResponse.respObj);

            if (jResponse.has("visits")) {
                jArray = jResponse.getJSONArray("visits");
                for (int i = 0; i < jArray.length(); i++) {
                    jObj = jArray.getJSONObject(i);
                    UsuarioPrefilVisitados visita = (UsuarioPrefilVisitados) new UsuarioPrefilVisitados().initWithDictionary(jObj);
                    // Uses add rather than addItem, so entries are stored without an id key, in
                    // the order of the JSON array.
                    records.add(visita);
                }
            }

        }

        //broadcast result
        EventBus.getDefault().post(new VXEventResponse(
                vxResponse.code, vxResponse.description, records, senderCode));
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // The cancel event carries no records, only code -1 and senderCode.
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    public void onAdded() {
    }


}
