/*
 * Lets the job queue's GCM-based scheduler service run scheduled jobs by giving it the shared
 * JobManager from E510Utils.
 */
package com.e510.libutils.service;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.e510.libutils.E510Utils;

public class VXMyGcmJobService extends GcmJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return E510Utils.getJobManager();
    }
}
