/*
 * Fetches the user's chills for the given coordinates and rebuilds the shared invited-chills list
 * held on ChillApplication.INSTANCE. The whole response goes to the JobBase helper addMyChills,
 * and the misChillsInvited array is then parsed into that list. When onRun finishes, it posts an
 * event with the server's code and description. When the job is cancelled it posts code -1
 * instead; because retries are turned off, that also happens after any exception thrown in onRun.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class JobGetMyChills extends JobBase {

    /**
     * The coordinates stay strings and are sent unchanged as chillerLat and chillerLon.
     */
    private String chillerLatitude;
    private String chillerLongitude;

    public JobGetMyChills(String senderCode, String chillerLatitud, String chillerLongitud) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.chillerLatitude = chillerLatitud;
        this.chillerLongitude = chillerLongitud;
    }


    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> params = new HashMap<>();
        params.put("chillerLat", chillerLatitude);
        params.put("chillerLon", chillerLongitude);
        addSecurityparams(params);
        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getMyChills(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        VXArrayList<Chill> chillResult = new VXArrayList<>();

        if (response.code == 0) {
            // addMyChills runs before the invited list is rebuilt, and only on code 0.
            addMyChills(response);

            JSONObject json = new JSONObject(response.respObj);

            if (json.has("misChillsInvited")) {
                JSONArray array = json.getJSONArray("misChillsInvited");

                // The list is created if needed and then cleared, so it holds only this response's
                // entries. When the key is absent, the old list is left untouched.
                if(ChillApplication.INSTANCE.myChillsInvited == null) {
                    ChillApplication.INSTANCE.myChillsInvited = new VXArrayList<>();
                }
                ChillApplication.INSTANCE.myChillsInvited.clear();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Chill itemChill = (Chill) new Chill().initWithDictionary(jsonObject);
                    // Each chill is stored under its idChills converted to a string.
                    ChillApplication.INSTANCE.myChillsInvited.addItem(String.valueOf(itemChill.idChills), itemChill);
                }
            }

        }

        // This event is posted for failure codes too, so the sender always gets a reply. It
        // carries no payload.
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));

    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // With CANCEL, any exception thrown by onRun, such as an IOException from execute or a
        // JSONException from parsing, is not retried and the job goes to onCancel.
        return RetryConstraint.CANCEL;
    }

}
