/*
 * Logs a user in with email and password, first calling callRegisterDevice when no device_id is
 * stored. On code 0 it passes the response to processLoginRegisterResponse, saveChiller and
 * saveNumNotificationsUnread, then logs a login analytics event, and it posts the code through
 * EventBus under senderCode either way. If there is still no device id after the registration
 * attempt, the login call is skipped and -1 is posted.
 */
package com.e510.chill.manager.jobs.backend;

import android.os.Bundle;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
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

import retrofit2.Response;

public class JobLoginUser extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobLoginUser.class);

    private String email;
    private String password;

    public JobLoginUser(String senderCode, String email, String password) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        // Accents are stripped once here, so the stripped form is what the server receives and
        // what the analytics event records.
        this.email = StringUtils.removeAccents(email);
        this.password = password;
    }

    @Override
    public void onRun() throws Throwable {

        if (null == Prefs.loadData("device_id")) {
            //register if the device was not registered
            callRegisterDevice();

        }

        // Checked again, rather than as an else, because callRegisterDevice may have stored
        // device_id; if it still has not, the else branch posts -1.
        if (null != Prefs.loadData("device_id")) {
            HashMap<String, String> params = new HashMap<String, String>();
            addSecurityparams(params);
            params.put("username", email);
            params.put("password", password);
            // The device identifier sent comes from ChillApplication.getAndroidID, not from the
            // stored device_id.
            params.put("deviceIdNew", ChillApplication.getAndroidID());

            ChillAppWSService service = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);

            Response responseOri = service.login(params).execute();

            VXResponse vxResponse = VXResponse.mapResponse(responseOri);

            // The three save calls run only for code 0, in this order, before the result is
            // posted.
            if (vxResponse.code == 0) {
                //saving session data
                processLoginRegisterResponse(vxResponse.respObj);

                //saves chiller data
                saveChiller(vxResponse);

                //num notifications unread
                saveNumNotificationsUnread(vxResponse);


                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                Bundle bundle = new Bundle();
                bundle.putString("method", "login");
                bundle.putBoolean("success", true);
                bundle.putString("email", email);
                mFirebaseAnalytics.logEvent("login", bundle);


            }

            //broadcast result
            EventBus.getDefault().post(new VXEventResponse(vxResponse.code, vxResponse.description, senderCode));

        } else {
            EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
        }


    }

    @Override
    public void onAdded() {
    }


}
