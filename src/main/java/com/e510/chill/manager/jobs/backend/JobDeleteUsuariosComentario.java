/*
 * Deletes one UsuariosComentario on the backend by its idComentario. It posts the server's code
 * and description with the comment object, so the receiver knows which comment the answer refers
 * to. Nothing local is changed here. A thrown error cancels the job without a retry and posts code
 * -1 with no comment attached.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuariosComentario;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobDeleteUsuariosComentario extends JobBase {

	private UsuariosComentario comment;

	public JobDeleteUsuariosComentario(String senderCode, UsuariosComentario comment) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.comment = comment;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		// The id is sent as text, e.g. 8 becomes "8". The security fields are added after it.
		postData.put("idComentario", String.valueOf(comment.idComentario));
		addSecurityparams(postData);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).deleteUsuarioComentario(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);
		// Posted for every server answer, so the receiver checks code 0 before removing the
		// comment.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, comment, senderCode));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		// No comment object is attached here, only senderCode to match the request.
		EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// CANCEL means the delete is never retried automatically after any throwable.
		return RetryConstraint.CANCEL;
	}

	@Override
	public void onAdded() {

	}
}
