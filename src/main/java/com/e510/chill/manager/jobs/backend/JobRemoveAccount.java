/*
 * Asks the backend's removeAccount service to delete the account, sending only the base class's
 * security parameters. When the server confirms with code 0, it logs a remove_account event to
 * Firebase Analytics. The event names the user by the stored profile's nick, falls back to the
 * stored email when there is no profile, and is skipped when neither exists. A throwable during
 * the run cancels the job without retry, and the caller then receives code -1.
 */
package com.e510.chill.manager.jobs.backend;

import android.os.Bundle;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobRemoveAccount extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobRemoveAccount.class);


    public JobRemoveAccount(String senderCode) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> jsonObject = new HashMap<>();
        addSecurityparams(jsonObject);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.removeAccount(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());


        // Storage is read only after the server confirms, so nothing is logged when the delete
        // fails.
        if (response.code == 0) {

            Chiller chiller = CAStorage.getProfile();
            if (chiller != null) {

                String nick = chiller.nick;

                // Firebase - Usuario eliminado.
                Bundle params;
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                params = new Bundle();
                params.putString("nick", nick);
                mFirebaseAnalytics.logEvent("remove_account", params);
            } else {

                // Without a stored profile the email is used instead; if that is null too, no
                // event is logged.
                String email = CAStorage.getUserEmail();
                if (email != null) {

                    // Firebase - Usuario eliminado.
                    Bundle params;
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                    params = new Bundle();
                    params.putString("email", email);
                    mFirebaseAnalytics.logEvent("remove_account", params);
                }
            }
        }

        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
    }

    /**
     * Runs on cancellation, including after any throwable from onRun, and answers the caller with
     * code -1 and no description.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
