/*
 * Background job that looks up a chiller by nick, optionally asking the backend to include the
 * current user, and posts the result. On code 0 the Chiller is built from the "chiller" object in
 * respObj. On failure the message prefers the alert text, and code -20 is handled specially by
 * returning a Chiller that holds only a firebaseUid. If the job is cancelled, onCancel posts code
 * -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JobGetChiller extends JobBase {

    private String nick;
    private boolean includeMe;

    public JobGetChiller(String senderCode, String nick, boolean includeMe) {
        super(new Params(VXPriority.MID));
        this.nick = nick;
        this.senderCode = senderCode;
        this.includeMe = includeMe;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("nick", this.nick);
        // includeMe is sent as "1" only when true; when false the key is left out of the request
        // entirely.
        if (this.includeMe) {
            params.put("includeMe", "1");
        }
        addSecurityparams(params);

        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.getChiller(params).execute());
        // Starts as the description, which is what a success posts; the failure branch may replace
        // it with the alert message.
        String errorMsg = response.description;
        Chiller chiller = null;
        if (response.code == 0) {

            JSONObject jsOb = null;
            jsOb = new JSONObject(response.respObj);


            if (jsOb.has("chiller")) {
                JSONObject jsChiller = jsOb.getJSONObject("chiller");
                chiller = (Chiller) new Chiller().initWithDictionary(jsChiller);
            }


        } else {

            if (response.getAlertMessage() != null ) {
                errorMsg = response.getAlertMessage();
            } else {
                errorMsg = response.description;
            }

            // For -20 the respObj may still carry a firebaseUid. It is returned in an otherwise
            // empty Chiller so the sender gets that id along with the error code and message.
            if (response.code == -20) {
                // Parsing here is best-effort: if respObj is malformed or lacks the key, chiller
                // stays null and the -20 event is still posted.
                try {
                    JSONObject jsOb = new JSONObject(response.respObj);
                    if (jsOb.has("firebaseUid")) {
                        String firebaseUid = jsOb.getString("firebaseUid");
                        chiller = new Chiller();
                        chiller.firebaseUid= firebaseUid;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The chiller is non-null only on success or in the -20 case that carries a firebaseUid.
        EventBus.getDefault().post(new VXEventResponse(response.code, errorMsg, chiller, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
