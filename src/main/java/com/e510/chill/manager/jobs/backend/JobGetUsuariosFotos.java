/*
 * Asks the web service for the photos of one chiller, found by nick, and parses the answer into
 * UsuarioFotos records. The request runs synchronously inside onRun, and the result reaches
 * callers only as an EventBus VXEventResponse tagged with senderCode. Any throwable cancels the
 * job instead of retrying, and onCancel then posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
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

import retrofit2.Response;

/**
 * Retrieves the gallery of a user
 */
public class JobGetUsuariosFotos extends JobBase {

    /**
     * Only its nick is read, when the request is built.
     */
    private Chiller chiller;

    public JobGetUsuariosFotos(String senderCode, Chiller chiller) {
        super(new Params(VXPriority.MID));
        this.chiller = chiller;

        this.senderCode = senderCode;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nick", chiller.nick);

        addSecurityparams(params);

        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);


        // execute() blocks until the HTTP call returns; a network failure throws out of onRun.
        Response responseOri = service.getUsuariosFotos(params).execute();

        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        JSONObject jResponse;
        JSONArray jArray;
        JSONObject jUsuariosFoto;
        VXArrayList records = new VXArrayList();


        // A code of 0 counts as success; any other code leaves records empty but is still posted
        // with the server description.
        if (vxResponse.code == 0) {
            jResponse = new JSONObject(vxResponse.respObj);


            if (jResponse.has("usuariosFotos")) {
                jArray = jResponse.getJSONArray("usuariosFotos");
                for (int i = 0; i < jArray.length(); i++) {
                    jUsuariosFoto = jArray.getJSONObject(i);
                    UsuarioFotos uf = (UsuarioFotos) new UsuarioFotos().initWithDictionary(jUsuariosFoto);

                    // Records are keyed by the photo id as a string, e.g. id 17 becomes key "17".
                    records.addItem(String.valueOf(uf.idUsuariosFoto), uf);
                }
            }
        }

        EventBus.getDefault().post(new VXEventResponse(
                vxResponse.code, vxResponse.description, records, senderCode));
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    /**
     * CANCEL stops the job queue from retrying, so onCancel runs and posts -1.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onAdded() {
    }


}
