/*
 * Deletes one notification on the backend. On code 0 it removes the notification from the caller's
 * own list and, if it was unread, lowers the matching stored unread count. The list passed in is
 * changed in place, so the screen that owns it sees the removal. Every server answer posts a
 * VXEventResponse with the notification and senderCode. A thrown error cancels the job without a
 * retry and posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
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

public class JobDeleteNotification extends JobBase {

	private Notification notification;
	private VXArrayList notificationes;

	public JobDeleteNotification(String senderCode, Notification notification, VXArrayList notificationes) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.notification = notification;
		this.notificationes = notificationes;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		postData.put("idNotificacion", String.valueOf(notification.idNotificacion));
		addSecurityparams(postData);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).deleteNotification(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);

		if (response.code == 0) {

			// The item is removed by its id as a string, e.g. idNotificacion 57 becomes "57".
			notificationes.removeItem(notification.idNotificacion + "");

			// An unread notification was removed: decrement the matching unread counter
			if ("0".equals(notification.leida)) {

				// Ticket-type notifications have their own unread counter, separate from the
				// general one.
				if (notification.isAccessTicketType()) {
					// The counts are stored as strings, so each is parsed, decremented and saved
					// back. For example, "3" becomes 2.
					CAStorage.setNumNotificationsTicketsUnread(Integer.parseInt(CAStorage.getNumNotificationsTicketsUnread()) - 1);
				} else {
					CAStorage.setNumNotificationsUnread(Integer.parseInt(CAStorage.getNumNotificationsUnread()) - 1);
				}

				// Posted only when a counter changed, so listeners reread the counts.
				EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_UPDATED_NUM_NOTIF"));
			}
		}

		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, notification, senderCode));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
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
