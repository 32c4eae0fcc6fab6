/*
 * Fetches the comments on a user, looked up by nick, and posts them as a list of
 * UsuariosComentario through EventBus, tagged with senderCode. onRun builds the parameters, calls
 * the service synchronously, parses the body only when the mapped code is 0, and posts a response
 * at the end of every completed run; onCancel posts code -1 with no payload.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuariosComentario;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class JobGetValorationsText extends JobBase {

    private String nick;

    public JobGetValorationsText(String senderCode, String nick) {
        super(new Params(VXPriority.MID));
        this.nick = nick;

        this.senderCode = senderCode;
    }


    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nick", nick);

        addSecurityparams(params);

        ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);


        // Blocks on the HTTP call; an exception here skips the post below and leaves the job queue
        // to choose between retry and onCancel.
        Response responseOri = service.getComentarios(params).execute();

        VXResponse vxResponse = VXResponse.mapResponse(responseOri);

        JSONObject jResponse;
        JSONArray jArray;
        JSONObject jObj;
        // A plain ArrayList keeps the comments in the order the server sent them; a missing
        // usuariosComentario key posts an empty list.
        ArrayList<UsuariosComentario> records = new ArrayList<UsuariosComentario>();

        if (vxResponse.code == 0) {

            jResponse = new JSONObject(vxResponse.respObj);

            if (jResponse.has("usuariosComentario")) {
                jArray = jResponse.getJSONArray("usuariosComentario");
                for (int i = 0; i < jArray.length(); i++) {
                    jObj = jArray.getJSONObject(i);
                    UsuariosComentario item = (UsuariosComentario) new UsuariosComentario().initWithDictionary(jObj);
                    records.add(item);
                }
            }


        }

        // The server description is forwarded whatever the code.
        EventBus.getDefault().post(new VXEventResponse(
                vxResponse.code, vxResponse.description, records, senderCode));
    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }


    @Override
    public void onAdded() {
    }


}
