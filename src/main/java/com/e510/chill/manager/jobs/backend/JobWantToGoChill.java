/*
 * Job that asks the backend to register the user for one chill. It adds security parameters and
 * the chill id to a query map, then runs the Retrofit call synchronously on the job's thread. If
 * the reply code is 0, it updates the local chill and the shared list. It then posts a
 * VXEventResponse tagged with the sender code, whether or not the request succeeded.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.chill.utils.DataManager;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobWantToGoChill extends JobBase {

    private Chill chill;
	public JobWantToGoChill(String senderCode, Chill chill) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
        this.chill = chill;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {

		Call<VXResponse> serviceCall;
		VXResponse response = null;
        
        HashMap<String, String> queryParams = new HashMap<String, String>();

		addSecurityparams(queryParams);

        queryParams.put("idChill", String.valueOf(chill.idChills));

		ChillAppWSService inscribirse = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        serviceCall = inscribirse.requestWanToGoChill(queryParams);
        response = VXResponse.mapResponse(serviceCall.execute());

        // Only code 0 changes local state. The shared list is updated before the event is posted,
        // so a subscriber that reads the list on receipt sees the new tipoInscripcion and estado.
        if (response.code == 0){
            chill.tipoInscripcion = "1";
            chill.estado = "0";
            DataManager.updateChillInAllChillList(chill);
        }

		// An exception from execute() skips this post, so listeners get no event when the request
		// fails.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chill, this.senderCode));
	}
}
