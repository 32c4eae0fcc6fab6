/*
 * Background job that asks the web service to remove one gallery photo, identified by
 * idUsuariosFotos, from a chiller. The request has exactly three fields: idUsuariosFotos, nick and
 * motivo. On response code 0 it lowers the chiller's photo count by one and posts a
 * REFRESH_GALLERY_NUMBER_OF_PHOTOS event. The result event, carrying the photo id and senderCode,
 * comes after it. Exceptions cancel the job without retry, and onCancel then posts code -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JobAdminRemoveUsuariosFotos extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobAdminRemoveUsuariosFotos.class);

    private Chiller chiller;
    private String idUsuariosFotos;
    private String motivo;

    public JobAdminRemoveUsuariosFotos(final String senderCode,
                                       final Chiller chiller,
                                       final String motivo,
                                       final String idUsuariosFotos) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.chiller = chiller;
        this.motivo = motivo;
        this.idUsuariosFotos = idUsuariosFotos;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        final HashMap<String, String> params = new HashMap<>();
        params.put("idUsuariosFotos", idUsuariosFotos);
        params.put("nick", this.chiller.nick);
        params.put("motivo", this.motivo);

        VXResponse response = VXResponse.mapResponse(
                E510Communication.getRetrofitManager().getRetrofit()
                        .create(ChillAppWSService.class).adminRemoveUsuariosFotos(params).execute());
        // The count change and the refresh event happen only on code 0. The result event below is
        // posted whenever the call returns, so a server-side refusal reaches listeners as a
        // non-zero code with its description.
        if (response.code == 0) {
            this.chiller.numFotos = this.chiller.numFotos - 1;
            EventBus.getDefault().post(new VXEventResponse("REFRESH_GALLERY_NUMBER_OF_PHOTOS"));
        }
        EventBus.getDefault().post(new VXEventResponse(response.code, response.description, this.idUsuariosFotos, this.senderCode));
    }

    @Override
    protected void onCancel(int i, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
