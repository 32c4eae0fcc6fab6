/*
 * Registers a new user account with an email and a password, first making sure a device id is
 * stored in Prefs. If "device_id" is missing, onRun asks the base class to register the device. It
 * then sends the email, password, Android ID and any stored location to the register endpoint.
 * Codes 0 and 1 are logged to Firebase Analytics as sign_up events with different method labels,
 * and every outcome is posted on the EventBus.
 */
package com.e510.chill.manager.jobs.backend;

import android.os.Bundle;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.StringUtils;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobRegisterUser extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobRegisterUser.class);

    private String email;
    private String password;

    public JobRegisterUser(String senderCode, String email, String password) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.email = StringUtils.removeAccents(email);
        this.password = password;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // The preference is read again after callRegisterDevice so that any id the call stored is
        // picked up; if it is still null, the request is never sent.
        String deviceId = Prefs.loadData("device_id");
        if (deviceId == null) {
            callRegisterDevice();
            deviceId = Prefs.loadData("device_id");
        }

        if (deviceId != null) {

            Bundle params;
            FirebaseAnalytics mFirebaseAnalytics;

            String latitud = CAStorage.getLocationLatitud();
            String longitud = CAStorage.getLocationLongitud();

            HashMap<String, String> jsonObject = new HashMap<>();
            addSecurityparams(jsonObject);
            jsonObject.put("email", email);
            jsonObject.put("password", password);
            // deviceIdNew comes from the Android ID, not from the stored device_id preference
            // checked above.
            jsonObject.put("deviceIdNew", ChillApplication.getAndroidID());
            // Latitude and longitude are each checked on their own and are sent only when a value
            // has been stored.
            if (latitud != null)
                jsonObject.put("latitud", latitud);

            if (longitud != null)
                jsonObject.put("longitud", longitud);

            ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
            Call<VXResponse> call = chillAppWSService.register(jsonObject);
            VXResponse response = VXResponse.mapResponse(call.execute());

            // Code 0 is logged with method signUp and code 1 with signUp-validatedManual; any
            // other code logs nothing but is still posted below.
            if (response != null && response.code == 0){

                // Un nuevo usuario registrado. Con el email
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                params = new Bundle();
                params.putString("method", "signUp");
                params.putBoolean("success", true);
                params.putString("email", email);

                mFirebaseAnalytics.logEvent("sign_up", params);

            } else if (response != null && response.code == 1){

                // El usuario se ha registrado con un codigo de validacion manual
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                params = new Bundle();
                params.putString("method", "signUp-validatedManual");
                params.putBoolean("success", true);
                params.putString("email", email);

                mFirebaseAnalytics.logEvent("sign_up", params);
            }

            // and we can notify it through an event
            EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
        } else
            EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }
}
