/*
 * Requests the chills near a given position through the job queue and reports the outcome to
 * senderCode. onRun sends the coordinates, the saved sort order and the security parameters. It
 * passes a code 0 response to addChills, then posts a VXEventResponse with the code and
 * description whatever the outcome.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobGetChills extends JobBase {
    private String latitude, longitude;

    public JobGetChills(String senderCode, String latitude, String longitude) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        params.put("chillerLat", latitude);
        params.put("chillerLon", longitude);
        // The order key is sent only when a sort order has been saved; otherwise it is left out of
        // the request.
        if (CAStorage.getChillSort() != null) {
            params.put("order", CAStorage.getChillSort());
        }
        addSecurityparams(params);

        VXResponse response = VXResponse.mapResponse(E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).getChills(params).execute());
        if (response.code == 0) {
            addChills(response);
        }

        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
    }

    @Override
    public void onAdded() {
    }
}
