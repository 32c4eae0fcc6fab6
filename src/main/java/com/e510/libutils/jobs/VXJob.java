package com.e510.libutils.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

/**
 * Base of the app's background jobs: senderCode names the requester, and the job posts it back
 * with its result so the requester can recognise its answer.
 */
public abstract class VXJob extends Job {

    protected String senderCode;

    protected VXJob(Params params) {
        super(params);
    }
}
