/*
 * Checks a ticket in with the backend. On code 0 it copies each returned user's check-in state
 * into DataManager's record for the chill and into the matching user inside the Chill object the
 * caller passed. That Chill is changed in place, so anything holding it sees the new state without
 * reloading. Each server answer posts a VXEventResponse tagged with senderCode. A thrown error
 * cancels the job without a retry and posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.DataManager;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class JobCheckInTiquet extends JobBase {

	private final static String TAG = LogUtil.makeLogTag(JobCheckInTiquet.class);
	private Chill chillSend;
	private String ticket;


	public JobCheckInTiquet(String senderCode, Chill chillSend, String ticket) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;

		this.chillSend = chillSend;
		this.ticket = ticket;

	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		addSecurityparams(postData);

		postData.put("ticket", ticket);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).checkInTicket(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);

		if (response.code == 0) {

			JSONObject respon = new JSONObject(response.respObj);

			// A successful reply with no "usuarios" array changes nothing locally but still leads
			// to the success event below.
			if (respon.has("usuarios")) {
				JSONArray usuarios = respon.getJSONArray("usuarios");
				for (int i = 0; i < usuarios.length(); i++) {
					JSONObject u = usuarios.getJSONObject(i);
					Chiller userTemp = (Chiller) new Chiller().initWithDictionary(u);
					// The chill id is sent to DataManager as text, e.g. idChills 42 becomes "42".
					// This update happens even when no user in chillSend has the same nick.
					DataManager.updateCheckInOfChiller(String.valueOf(chillSend.idChills), userTemp);

					//Actualizamos el check-in del usuario en el chill enviado
					for (int j = 0; j < chillSend.usuarios.size(); j++) {
						Chiller user = chillSend.usuarios.get(j);
						if (user.nick.equals(userTemp.nick)) {
							user.checkIn = userTemp.checkIn;
							break;
						}
					}
				}
			}

		}

		// Reached for every server answer, so the caller is told of errors with the server's own
		// description.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// RetryConstraint.CANCEL stops the job queue from re-running the request after any
		// throwable and sends the job to onCancel.
		return RetryConstraint.CANCEL;
	}

	@Override
	public void onAdded() {

	}
}
