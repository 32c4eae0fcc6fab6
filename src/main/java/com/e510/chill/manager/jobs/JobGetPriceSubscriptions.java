/*
 * Job that immediately answers a price request for subscriptions through EventBus, tagged with the
 * sender's code, without contacting any service.
 */
package com.e510.chill.manager.jobs;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.jobs.backend.JobBase;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobGetPriceSubscriptions extends JobBase {

    public JobGetPriceSubscriptions(String sender) {
        super(new Params(VXPriority.MID));
        this.senderCode = sender;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> parameters = new HashMap<>();

        // The event carries code -1, an empty description and an empty map. Subscribers therefore
        // get the same code as on cancellation but a non-null, empty payload.
        VXEventResponse eventResponse = new VXEventResponse(-1, "", parameters, senderCode);
        EventBus.getDefault().post(eventResponse);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No retry is made, so any throwable goes straight to onCancel.
        return RetryConstraint.CANCEL;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // The failure event has a null description and no payload.
        VXEventResponse eventResponse = new VXEventResponse(-1, null, senderCode);
        EventBus.getDefault().post(eventResponse);
    }
}
