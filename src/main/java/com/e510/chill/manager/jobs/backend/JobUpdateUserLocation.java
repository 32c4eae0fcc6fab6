/*
 * Sends the device's latitude and longitude to the server along with the security params. It posts
 * no event, and on code 0 it only writes a verbose log line. The senderCode argument is accepted
 * but not stored, so nothing here is tagged with it.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;

public class JobUpdateUserLocation extends JobBase {
    /**
     * Log tag built from this class, used for the success message below.
     */
    private final static String TAG = LogUtil.makeLogTag(JobUpdateUserLocation.class);
    private double latitude;
    private double longitude;

    public JobUpdateUserLocation(String senderCode, double latitude, double longitude) {
        super(new Params(VXPriority.MID));
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        // String concatenation uses Double.toString, so values go out like "40.4168" or, for very
        // small or large magnitudes, in exponent form.
        params.put("latitude", "" + latitude);
        params.put("longitude", "" + longitude);
        Call<JsonObject> post = E510Communication.getRetrofitManager()
                .getRetrofit()
                .create(ChillAppWSService.class)
                .updateUserLocation(params);

        VXResponse resp = VXResponse.mapResponse(post.execute());
        if (resp.code == 0) {
            // A non-zero code is ignored silently, with no log and no event.
            LogUtil.logV(TAG, "Actualización de la localización correcta");
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }
}
