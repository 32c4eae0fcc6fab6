/*
 * Background job that loads one chill by id from the backend, sending the caller's latitude and
 * longitude with it as chillerLat and chillerLon. On code 0, onRun builds a Chill from the "chill"
 * object in respObj. On any other code it leaves the chill null and chooses the alert message over
 * the plain description. Thrown errors are not retried, so in that case onCancel's -1 event is the
 * only reply.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JobGetChill extends JobBase {

    private String idChillRef;
    /**
     * Kept as Strings and sent unchanged; the job does no parsing or range checking of the
     * coordinates.
     */
    private String latitude, longitude;

    public JobGetChill(String senderCode, String idChill, String latitude, String longitude) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.idChillRef = idChill;
        this.latitude = latitude;
        this.longitude = longitude;

    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<>();
        params.put("idChill", this.idChillRef);
        params.put("chillerLat", latitude);
        params.put("chillerLon", longitude);
        addSecurityparams(params);

        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.getChill(params).execute());
        String errorMsg = response.description;
        // Null unless the code is 0 and respObj contains "chill", so subscribers must check for
        // null even on success.
        Chill chill = null;
        if (response.code == 0) {

            JSONObject jsOb = null;
            jsOb = new JSONObject(response.respObj);


            if (jsOb.has("chill")) {
                JSONObject jsChill = jsOb.getJSONObject("chill");
                chill = (Chill) new Chill().initWithDictionary(jsChill);
            }


        } else {

            // Example: a failure that has both an alert message and a description posts the alert
            // message; without an alert message the description is posted.
            if (response.getAlertMessage() != null ) {
                errorMsg = response.getAlertMessage();
            } else {
                errorMsg = response.description;
            }
        }
        // The message argument depends on the path: the plain description on success, and the
        // message chosen above on failure.
        EventBus.getDefault().post(new VXEventResponse(response.code, errorMsg, chill, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        // Reached after the CANCEL below, so a failed request still answers the sender with code
        // -1.
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
