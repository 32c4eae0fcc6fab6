/*
 * Background job that fetches the ratings of one chill together with the current user's own
 * rating, and posts both wrapped in a Valoration. On code 0, onRun reads the "chillsRating" array
 * and the optional "myRating" object from respObj and builds each entry through
 * ChillRating.initWithDictionary. The list is stored in a VXArrayList. Any thrown error cancels
 * the job instead of retrying it, and onCancel answers the sender with code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.ChillRating;
import com.e510.chill.model.Valoration;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetChillRating extends JobBase {


    /**
     * Held as an Integer; String.valueOf turns a null id into the text "null" in the request
     * rather than throwing.
     */
    private Integer idChill;

    public JobGetChillRating(String senderCode, Integer idChill) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.idChill = idChill;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("idChill", String.valueOf(idChill));
        addSecurityparams(params);
        ChillAppWSService service = E510Communication
                .getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class);
        VXResponse response = VXResponse.mapResponse(service.getChillsRating(params).execute());
        // An empty list and a null rating are the defaults, so a Valoration is posted on every
        // path, failures included.
        VXArrayList myRatings = new VXArrayList();
        ChillRating myRating = null;
        if (response.code == 0) {
            JSONObject jsOb = new JSONObject(response.respObj);
            if (jsOb.has("chillsRating")) {
                JSONArray chillsratin = jsOb.getJSONArray("chillsRating");
                for (int i=0; i<chillsratin.length(); i++) {
                    JSONObject jschillRating = chillsratin.getJSONObject(i);
                    ChillRating chillRating = (ChillRating) new ChillRating().initWithDictionary(jschillRating);
                    // Items are keyed by their array position as text, e.g. the third rating is
                    // stored under "2".
                    myRatings.addItem(String.valueOf(i), chillRating);
                }
            }
            // Checked separately from chillsRating, so a response can carry the user's rating
            // without a rating list, or a list without it.
            if (jsOb.has("myRating")) {
                JSONObject jsmyRating = jsOb.getJSONObject("myRating");
                myRating = (ChillRating) new ChillRating().initWithDictionary(jsmyRating);
            }
        }
        Valoration valoration = new Valoration(myRatings, myRating);


        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, valoration, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

}
