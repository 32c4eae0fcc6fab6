/*
 * Sends the user's answer to a chill invitation. On code 0 it records that answer in the chill's
 * estado and pushes the updated chill into DataManager's chill lists. The posted VXEventResponse
 * carries the chill itself, so the receiver can refresh that exact entry. The server's code and
 * description are posted whether or not the call succeeded.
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

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobChillInvitationResponse extends JobBase {

	/**
	 * These are the only two values written to chill.estado after a successful reply.
	 */
	public static final String CHILL_ESTADO_ACEPTADO = "1";
	public static final String CHILL_ESTADO_CANCELADO = "-1";
	private Chill chill;
	private String result;

	public JobChillInvitationResponse(String senderCode, Chill chill, String result) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.chill = chill;
		this.result = result;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		addSecurityparams(postData);

		postData.put("idChill", String.valueOf(chill.idChills));
		postData.put("result", result);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).chillInvitationResponse(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);

		if (response.code == 0) {
			// Any result other than "1" is stored as "-1". For example, a result of "0" is sent to
			// the server as "0" but marks the chill cancelled locally.
			chill.estado = result.equals(CHILL_ESTADO_ACEPTADO) ? CHILL_ESTADO_ACEPTADO : CHILL_ESTADO_CANCELADO;
			DataManager.updateChillInAllChillList(chill);
		}
		// Posted for every server answer. On a failure the chill is unchanged.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chill, senderCode));
	}

	@Override
	public void onAdded() {

	}
}
