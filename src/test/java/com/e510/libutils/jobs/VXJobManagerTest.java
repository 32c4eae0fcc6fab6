/*
 * Checks that a job handed to the shared job manager runs and reports back through EventBus. When
 * EchoJob runs, it posts a VXEventResponse with code 0 and its sender code. The test instance is
 * registered as a subscriber, records that event and counts a latch down. The test waits on the
 * latch, compares the event, and then undoes its setup so later tests start without this manager
 * running.
 */
package com.e510.libutils.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VXJobManagerTest {

    static class EchoJob extends VXJob {
        EchoJob(String senderCode) {
            super(new Params(VXPriority.MID));
            this.senderCode = senderCode;
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() {
            EventBus.getDefault().post(new VXEventResponse(0, "done", senderCode));
        }

        @Override
        protected void onCancel(int cancelReason, Throwable throwable) {
        }

        /**
         * Returning CANCEL means a run that throws is not retried; with onCancel empty, a failure
         * shows up only as the missing event.
         */
        @Override
        protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
            return RetryConstraint.CANCEL;
        }
    }

    /**
     * Holds one count, so await returns true as soon as onMessageEvent has run once.
     */
    private final CountDownLatch received = new CountDownLatch(1);
    private VXEventResponse event;

    @Subscribe
    public void onMessageEvent(VXEventResponse response) {
        event = response;
        received.countDown();
    }

    @Test
    public void addedJobRunsAndPostsItsEvent() throws Exception {
        E510Utils.init(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        try {
            E510Utils.getJobManager().addJobInBackground(new EchoJob("ECHO"));
            // The job runs in the background, so this waits at most ten seconds; false here means
            // no event arrived.
            assertTrue(received.await(10, TimeUnit.SECONDS));
            assertEquals("ECHO", event.senderCode);
            assertEquals(0, event.code);
        } finally {
            EventBus.getDefault().unregister(this);
            E510Utils.getJobManager().stop();
            // Resetting the singleton after stopping its manager keeps the stopped instance from
            // carrying into later tests in the same process.
            E510Utils.INSTANCE = null;
        }
    }
}
