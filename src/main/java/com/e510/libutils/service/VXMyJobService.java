/*
 * Lets the job queue's framework JobScheduler service run scheduled jobs by giving it the
 * JobManager shared through E510Utils.
 */
package com.e510.libutils.service;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.e510.libutils.E510Utils;

public class VXMyJobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return E510Utils.getJobManager();
    }
}
