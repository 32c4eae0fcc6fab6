/*
 * Deletes a comment on a user photo, identified by both the photo's id and the comment's id. It
 * then posts the server's code and description with the comment object so the receiver can remove
 * it from its view. Nothing local is changed here, and the receiver decides what a code 0 means
 * for its lists. A thrown error cancels the job without a retry and posts code -1 with no comment
 * attached.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.UsuariosFotosComentarios;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobDeleteComentarUsuarioFotos extends JobBase {

	private UsuariosFotosComentarios comment;

	public JobDeleteComentarUsuarioFotos(String senderCode, UsuariosFotosComentarios comment) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.comment = comment;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		// The photo's id and the comment's own id.
		postData.put("idUsuariosFotos", String.valueOf(comment.idUsuariosFotos));
		// Both ids are turned into text with String.valueOf, e.g. 15 becomes "15".
		postData.put("idUsuariosFotosComentarios", String.valueOf(comment.idUsuariosFotosComentarios));
		addSecurityparams(postData);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).deleteComentarUsuariosFotos(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);
		// Posted for every server answer, so errors also reach the caller with the server's
		// description.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, comment, senderCode));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		// Code -1 stands for a run that threw, for example when execute() failed, rather than an
		// answer from the server.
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
