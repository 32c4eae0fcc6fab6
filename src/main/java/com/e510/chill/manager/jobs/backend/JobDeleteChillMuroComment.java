/*
 * Deletes one ChillMuroComment on the backend by its idChillMuro. It posts the server's code and
 * description together with the comment object, so the receiver can drop that exact item. No local
 * list is changed here, and the receiver acts on code 0 itself. Thrown errors cancel the job
 * without a retry and post code -1 without the comment.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.ChillMuroComment;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobDeleteChillMuroComment extends JobBase {

	private ChillMuroComment comment;

	public JobDeleteChillMuroComment(String senderCode, ChillMuroComment comment) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.comment = comment;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		// The id is sent as text. A null idChillMuro would go out as the string "null".
		postData.put("idChillMuro", String.valueOf(comment.idChillMuro));
		addSecurityparams(postData);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).deleteChillMuroComment(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);
		// Posted whatever the code, with the same comment object the caller passed in.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, comment, senderCode));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		// This event carries no comment, so the receiver can only tell which request failed by
		// senderCode.
		EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return RetryConstraint.CANCEL;
	}

	@Override
	public void onAdded() {

	}
}
