/*
 * Asks the backend for access to the gallery of the user with the given nick, and posts the
 * service's code and description on the EventBus. The event also carries an empty VXArrayList;
 * nothing from the response body is read.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobRequestGalleryAcces extends JobBase {

    private String nick;

    /**
     * Request key under which the nick is sent to requestGalleryAcces.
     */
    private static final String NICK_USER_KEY = "nick";

    public JobRequestGalleryAcces(String senderCode, String nick) {
        super(new Params(VXPriority.MID));

        this.nick = nick;
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> jsonObject = new HashMap<>();
        jsonObject.put(NICK_USER_KEY, nick);
        addSecurityparams(jsonObject);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.requestGalleryAcces(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());

        // The list is always empty here; it is created new each run, so the event carries an empty
        // list rather than null.
        VXArrayList list = new VXArrayList();

        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, list, senderCode));
    }
}
