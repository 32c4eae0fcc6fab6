// Stand-in for play-services-gcm's GcmTaskService, the base of jobqueue's GcmJobSchedulerService.
// There is no GCM network manager here to bind to the service and hand it tasks, so nothing binds
// and onRunTask is only reached by whoever calls it (the framework scheduler runs the jobs).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
