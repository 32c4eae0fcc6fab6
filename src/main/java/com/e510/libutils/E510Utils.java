/*
 * Process-wide holder for the Application, which init sets (and repeated calls replace), plus a
 * lazily built VXJobManager; getJobManager returns null until init has run, and then creates the
 * manager once under a class lock.
 */
package com.e510.libutils;

import android.app.Application;

import com.e510.libutils.jobs.VXJobManager;
import com.e510.libutils.utils.LogUtil;

public class E510Utils {

    private static String TAG = LogUtil.makeLogTag(E510Utils.class);
    public static E510Utils INSTANCE;
    public Application app;

    public static void init(Application app) {
        if (INSTANCE == null) {
            INSTANCE = new E510Utils();
        }
        INSTANCE.app = app;

    }

    private VXJobManager jobManager;

    public static VXJobManager getJobManager() {
        synchronized (E510Utils.class) {
            if (INSTANCE == null) {
                return null;
            }
            if (INSTANCE.jobManager == null) {
                INSTANCE.jobManager = new VXJobManager(VXJobManager.configureJobManager(INSTANCE.app));
            }

            return INSTANCE.jobManager;
        }
    }

}
