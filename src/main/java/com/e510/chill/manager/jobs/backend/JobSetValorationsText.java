/*
 * Sends a text comment about the user with the given nick and broadcasts the result on the
 * EventBus. onRun posts the nick, the text and the security params through setComentario, and on
 * code 0 parses the "usuariosComentario" array of the reply into UsuariosComentario objects. A
 * cancelled job posts code -1 without a list.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuariosComentario;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class JobSetValorationsText extends JobBase {
    private String nick;
    private String text;

    public JobSetValorationsText(String senderCode, String nick, String text) {
        super(new Params(VXPriority.MID));
        this.nick = nick;
        this.text = text;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("nick", nick);
        params.put("texto", text);
        addSecurityparams(params);
        Call<JsonObject> response = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .setComentario(params);

        // The call runs synchronously; if it throws, no event is posted from onRun.
        VXResponse vxResponse = VXResponse.mapResponse(response.execute());

        // Created up front so the event always carries a list; it stays empty on a non-zero code
        // or when the key is missing.
        ArrayList<UsuariosComentario> listMuro = new ArrayList<>();
        if (vxResponse.code == 0) {
            JSONObject jobj = new JSONObject(vxResponse.respObj);
            if (jobj.has("usuariosComentario")){
                JSONArray ja = jobj.getJSONArray("usuariosComentario");
                for (int i = 0; i < ja.length(); i++) {
                    // Elements keep the server's order; a malformed element throws out of onRun
                    // and no event is posted from here.
                    UsuariosComentario c = (UsuariosComentario) new UsuariosComentario().initWithDictionary(ja.getJSONObject(i));
                    listMuro.add(c);
                }
            }
        }

        // The description is passed through even on success, so the UI can show the server's text.
        EventBus.getDefault().post(new VXEventResponse(vxResponse.code, vxResponse.description, listMuro, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
