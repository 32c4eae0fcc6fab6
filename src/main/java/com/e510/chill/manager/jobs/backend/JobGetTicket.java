/*
 * Fetches the ticket for one chill and sends it to the requester. On code 0 the ticket object of
 * the response becomes a Ticket. Otherwise the payload stays null. The result event is posted
 * whatever the code. Exceptions are not retried, so they lead to onCancel and a code -1 event.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Ticket;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobGetTicket extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobGetTicket.class);

    /**
     * Sent unchanged as idChill.
     */
    private String idChill;

    public JobGetTicket(String senderCode, String idChill) {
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
        addSecurityparams(params);
        params.put("idChill", idChill);

        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getTicket(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        // Stays null when the call fails or the response has no ticket key, so receivers must
        // handle a null payload even when the code is 0.
        Ticket ticket = null;
        if (response.code == 0) {


            JSONObject json = new JSONObject(response.respObj);

            if (json.has("ticket")) {
                JSONObject jsonObject = json.getJSONObject("ticket");
                ticket = (Ticket) new Ticket().initWithDictionary(jsonObject);
            }

        }

        // The server's code and description travel with the ticket, so receivers can tell a
        // failure apart from a missing ticket.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, ticket, senderCode));

    }


    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // CANCEL stops at the first exception, whether from execute or from parsing.
        return RetryConstraint.CANCEL;
    }
}
