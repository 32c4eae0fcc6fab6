/*
 * Sends the old and new password to the backend as form fields and, when the server answers with
 * code 0, passes the reply payload to processToken and then signs the user out of Firebase and
 * back in with the new password. onRun makes the request synchronously on the job queue's worker
 * thread. Every server answer, success or not, ends with a VXEventResponse tagged with senderCode.
 * If onRun throws, the job is cancelled without a retry and onCancel posts code -1 to the same
 * sender instead.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.google.firebase.auth.AuthCredential;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobChangePassword extends JobBase {

	private final static String TAG = LogUtil.makeLogTag(JobDeleteChill.class);
	private String oldPassword;
	private String newPassword;

	public JobChangePassword(String senderCode, String oldPassword, String newPassword) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		postData.put("oldPassword", oldPassword);
		postData.put("newPassword", newPassword);

		// addSecurityparams adds JobBase's shared request fields into the same map, so they travel
		// with the two passwords in one request.
		addSecurityparams(postData);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).changePassword(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);

		if (response.code == 0) {

			processToken(response.respObj);

			// Re-authenticate in Firebase with the new password
			E510Firebase.INSTANCE.logoutUser(Prefs.loadData("unique_id"));
			// The stored account email is paired with the new password, so the Firebase credential
			// matches what the server has just accepted. The logout before it uses the same
			// unique_id key as the login that follows.
			String email = CAStorage.getUserEmail();
			AuthCredential credential = E510Firebase.INSTANCE.getEmailAuthCredential(email, newPassword);
			E510Firebase.INSTANCE.loginUser(credential, email, Prefs.loadData("unique_id"));
		}

		// Posted for every server answer, so a nonzero code reaches the caller with the server's
		// description and no local change.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		// Code -1 with no description marks a run that threw, such as a network failure inside
		// execute(). This keeps it apart from codes sent by the server.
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
