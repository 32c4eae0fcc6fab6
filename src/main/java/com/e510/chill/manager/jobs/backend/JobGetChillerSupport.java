/*
 * Background job that loads the chiller whose nick is the CHILLAPP_ADMIN_CHILLER constant, using
 * the same getChiller endpoint as ordinary lookups. On code 0, onRun parses the "chiller" object
 * from respObj. On any other code it posts a null chiller with the code rewritten to -8. If the
 * job is cancelled, onCancel posts -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JobGetChillerSupport  extends JobBase {


    public JobGetChillerSupport(String senderCode) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;

    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        // The nick comes from Constants, so callers pass only a senderCode.
        params.put("nick", Constants.getInstance().CHILLAPP_ADMIN_CHILLER);
        addSecurityparams(params);


        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.getChiller(params).execute());
        Chiller chiller = null;
        if (response.code == 0) {

            JSONObject jsOb = null;
            jsOb = new JSONObject(response.respObj);


            if (jsOb.has("chiller")) {
                JSONObject jsChiller = jsOb.getJSONObject("chiller");
                chiller = (Chiller) new Chiller().initWithDictionary(jsChiller);
            }


        } else {
            // Every non-zero backend code is turned into -8, e.g. -20 and 3 both reach subscribers
            // as -8, while response.description is kept as the backend sent it.
            response.code = -8;

        }
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chiller, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // This -1 stays apart from the -8 above, so subscribers can tell a cancelled job from a
        // backend failure.
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

}
