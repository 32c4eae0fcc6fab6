/*
 * Deletes a chill on the backend by id. On code 0 it marks the matching entries in
 * ChillApplication's myChills list as cancelled by setting cancelado to "1", rather than removing
 * them. Each server answer posts a VXEventResponse with senderCode. Thrown errors cancel the job
 * without a retry and post code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chill;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobDeleteChill extends JobBase {

	private final static String TAG = LogUtil.makeLogTag(JobDeleteChill.class);
	private Integer idChill;

	public JobDeleteChill(String senderCode, Integer idChill) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.idChill = idChill;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, String> postData = new HashMap<>();
		postData.put("idChill", String.valueOf(idChill));
		addSecurityparams(postData);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).deleteChill(postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);

		if (response.code == 0) {

			// The loop scans the whole list without breaking, so every entry with this id is
			// marked.
			for (int i = 0; i < ChillApplication.INSTANCE.myChills.size(); i++) {
				// equals compares Integer values, so ids match even outside the small boxed cache.
				// For example, 1000 equals 1000 where == on two boxed values could be false.
				if (((Chill) ChillApplication.INSTANCE.myChills.get(i)).idChills.equals(idChill)) {
					((Chill) ChillApplication.INSTANCE.myChills.get(i)).cancelado = "1";
				}
			}

		}

		// Posted for every server answer. On a nonzero code myChills is left as it was.
		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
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
