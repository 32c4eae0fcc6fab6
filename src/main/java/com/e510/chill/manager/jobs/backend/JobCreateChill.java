/*
 * Builds a multipart request from a Chill and its invited users to create or update a chill, with
 * an optional photo sent as a Base64 text part. A null idChills is sent as an empty id and is
 * treated as creation: only in that case is a chill_created analytics event logged. On code 0 the
 * reply is handed to addChills and addMyChills to refresh the app's chill lists. Every server
 * answer posts a VXEventResponse carrying the chill and senderCode. A thrown error cancels the job
 * without a retry and posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import android.os.Bundle;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.ImageUtils;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class JobCreateChill extends JobBase {

	private String capacity;
	private Chill chill;
	private String idChill;
	private ArrayList<Chiller> chillers;
	private String chillerLatitude;
	private String chillerLongitude;
	private ArrayList<String> tags;
	private String fotoPath;

	public JobCreateChill(String senderCode, Chill chill, ArrayList<Chiller> chillers, String chillerLatitude, String chillerLongitude, String fotoPath, String capacity) {
		super(new Params(VXPriority.MID));
		this.senderCode = senderCode;
		this.chill = chill;
		this.chillers = chillers;
		this.chillerLatitude = chillerLatitude;
		this.chillerLongitude = chillerLongitude;
		// Tags are converted to codes by getTagsCodes when the job is built, not when it runs.
		this.tags = getTagsCodes(chill.tags);
		this.fotoPath = fotoPath;
		this.capacity = capacity;
	}

	@Override
	public void onRun() throws Throwable {

		HashMap<String, RequestBody> postData = new HashMap<>();

		// String.valueOf on a null Integer would give "null", so a chill without an id sends an
		// empty string instead.
		idChill = chill.idChills == null ? "" : String.valueOf(chill.idChills);

		postData.put("idChills", toRequestBody(idChill));
		postData.put("fechaIni", toRequestBody(String.valueOf(chill.fechaIni)));
		postData.put("fechaFin", toRequestBody(String.valueOf(chill.fechaFin)));
		postData.put("titulo", toRequestBody(chill.titulo));
		postData.put("descrip", toRequestBody(chill.descrip));
		postData.put("latitud", toRequestBody(chill.latitud));
		postData.put("longitud", toRequestBody(chill.longitud));
		postData.put("privado", toRequestBody(chill.privado));
		postData.put("direccion", toRequestBody(chill.direccion));
		// The reminder picked in the form; "1" when none was picked.
		postData.put("chillRecordatorio", toRequestBody(chill.chillRecordatorio != null ? chill.chillRecordatorio : "1"));
		// Missing amounts are sent as 0, and present ones are cut to their int value. For example,
		// a bote holding 12.7 would be sent as "12".
		postData.put("bote", toRequestBody(String.valueOf(chill.bote != null ? chill.bote.intValue() : 0)));
		postData.put("boteW", toRequestBody(String.valueOf(chill.boteW != null ? chill.boteW.intValue() : 0)));
		postData.put("boteM", toRequestBody(String.valueOf(chill.boteM != null ? chill.boteM.intValue() : 0)));
		postData.put("chillerLat", toRequestBody(chillerLatitude));
		postData.put("chillerLon", toRequestBody(chillerLongitude));

		// Capacity is optional: a null or empty value leaves the numEntradasTotales part out
		// entirely.
		if (capacity != null && !capacity.equals("")) {
			postData.put("numEntradasTotales", toRequestBody(capacity));
		}

		// The tags part is sent only when at least one tag code exists. getConcatenateString joins
		// the codes into a single value.
		if (tags.size() > 0)
			postData.put("tags", toRequestBody(getConcatenateString(tags)));

		if (chill.direccionAmpliada != null && !chill.direccionAmpliada.equals(""))
			postData.put("direccionAmpliada", toRequestBody(chill.direccionAmpliada));

		// Sends the device's default time zone ID, such as "Europe/Madrid", with every create or
		// update request.
		postData.put("timezone", toRequestBody(java.util.TimeZone.getDefault().getID()));

		// A null list omits the nicks part, but an empty list still sends whatever getNicks
		// returns for it.
		if (chillers != null) {
			postData.put("nicks", toRequestBody(getNicks(chillers)));
		}

		if (CAStorage.getChillSort() != null) {
			postData.put("order", toRequestBody(CAStorage.getChillSort()));
		}


		// The security fields are added after all chill fields, into the same map of RequestBody
		// parts.
		addSecurityparamsBody(postData);

		// The photo part is always present. It stays empty when there is no path or when
		// ImageUtils returns null for it.
		String photoBase64 = "";
		if (fotoPath != null) {
			String imageBase64 = ImageUtils.getFotoBase64(fotoPath);
			if (imageBase64 != null) {
				photoBase64 = imageBase64;
			}
		}
		RequestBody photoBase64CreateChill = RequestBody.create(MediaType.parse("text/plain"), photoBase64);

		Call<ResponseBody> call = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).createChill(photoBase64CreateChill, postData);
		Response<ResponseBody> responseBody = call.execute();

		VXResponse response = VXResponse.mapResponse(responseBody);

		if (response.code == 0) {

			// Both helpers receive the same reply. addChills runs before addMyChills.
			addChills(response);
			addMyChills(response);

			// idChills is still null only for a new chill. The event parameter joins nick and
			// title with a dash, e.g. nick "u1" and title "Picnic" give "u1-Picnic".
			if (chill.idChills == null) {
				String createChillParam = CAStorage.getProfile().nick + "-" + chill.titulo;

				FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
				Bundle bundle = new Bundle();
				bundle.putString("from_chill", createChillParam);
				analytics.logEvent("chill_created", bundle);

			}
		}

		EventBus.getDefault().post(new VXEventResponse(response.code, response.description, chill, senderCode));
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
