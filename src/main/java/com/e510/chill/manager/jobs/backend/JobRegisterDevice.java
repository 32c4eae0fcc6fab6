/*
 * Registers the current device with the backend through the inherited callRegisterDevice helper.
 * It then posts the helper's result code on the EventBus, tagged with the caller's sender code.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.domain.Device;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class JobRegisterDevice extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobRegisterDevice.class);

    private Device device;

    public JobRegisterDevice(String senderCode) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        VXResponse response = callRegisterDevice();

        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, "", senderCode));
    }
}
