package com.e510.libutils.jobs;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.e510.libutils.service.VXMyJobService;

/**
 * The app-wide job queue (see E510Utils.getJobManager). Jobs run on the queue's own consumer
 * threads; the framework scheduler (VXMyJobService, minSdk 21) wakes the app for jobs that wait.
 */
public class VXJobManager extends JobManager {

    public VXJobManager(Configuration configuration) {
        super(configuration);
    }

    public static Configuration configureJobManager(Application app) {
        return new Configuration.Builder(app)
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .scheduler(FrameworkJobSchedulerService.createSchedulerFor(app, VXMyJobService.class), true)
                .build();
    }
}
