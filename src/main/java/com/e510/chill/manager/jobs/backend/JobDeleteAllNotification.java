/*
 * Asks the backend to delete every notification by sending id -1 to the same endpoint used for
 * single deletions. On code 0, processNotifResponse parses the reply into a fresh list, and a
 * NOTIFICATION_UPDATED_NUM_NOTIF event is posted for listeners of the notification count. The
 * final event goes out for every server answer and carries that list with senderCode. Thrown
 * errors cancel the job without a retry and post code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Notification;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobDeleteAllNotification extends JobBase {

	private Notification notification;

	public JobDeleteAllNotification(String senderCode) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		// -1 deletes all notifications
		postData.put("idNotificacion", String.valueOf(-1));
		addSecurityparams(postData);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).deleteNotification(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);

		// Created before the code check, so the final event always carries a list. The list is
		// empty when the server reports an error.
		VXArrayList notificationes = new VXArrayList();

		if (response.code == 0) {

			processNotifResponse(response, notificationes);

			// This count event is posted before the result event, and only when the deletion
			// succeeded.
			EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_UPDATED_NUM_NOTIF"));
		}

		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, notificationes, senderCode));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// No retry. The job moves to onCancel, which reports code -1.
		return RetryConstraint.CANCEL;
	}

	@Override
	public void onAdded() {

	}
}
