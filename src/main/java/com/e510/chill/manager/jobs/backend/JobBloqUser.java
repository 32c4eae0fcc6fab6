/*
 * Background job that blocks another chiller. onRun sends the chiller's nick plus the device
 * security fields. On response code 0 it marks the chiller blocked in the in-memory caches through
 * changeStatusChiller and blocks the Firebase chat using that chiller's firebaseUid. It then posts
 * the result code and description with senderCode. Exceptions cancel the job without retry, and
 * onCancel posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libfirebase.E510Firebase;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobBloqUser extends JobBase {

    private Chiller chiller;

    public JobBloqUser(String senderCode, Chiller chiller) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.chiller = chiller;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        final HashMap<String, String> params = new HashMap<>();
        params.put("nick", this.chiller.nick);
        addSecurityparams(params);

        VXResponse response = VXResponse.mapResponse(
                E510Communication.getRetrofitManager().getRetrofit()
                        .create(ChillAppWSService.class).bloqUser(params).execute());
        // Local caches and the chat block change only after the server accepts. On a non-zero code
        // nothing local changes and only the event is posted.
        if (response.code == 0) {
            changeStatusChiller(this.chiller, "1");
            E510Firebase.INSTANCE.blockChat(this.chiller.firebaseUid);
        }
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, this.senderCode));

    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, this.senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
