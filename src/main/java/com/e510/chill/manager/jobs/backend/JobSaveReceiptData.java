/*
 * Sends subscription receipt data, with an optional affiliate code, to the backend's
 * setReceiptData service. Once the server accepts it, the stored NEED_RECEIPT_DATA entry is
 * removed. Only the result code is posted on the EventBus, with a null description.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class JobSaveReceiptData extends JobBase {

    private String rd;
    private String affiliateCode;

    public JobSaveReceiptData(String senderCode, String rd, String affiliateCode) {
        super(new Params(VXPriority.MID));

        this.senderCode = senderCode;
        this.rd = rd;
        this.affiliateCode = affiliateCode;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        HashMap<String, String> jsonObject = new HashMap<>();
        addSecurityparams(jsonObject);
        // The receipt string is sent under the key subscription, exactly as it was given to the
        // constructor.
        jsonObject.put("subscription", rd);
        // codigoEmbajador is left out of the request entirely when no affiliate code was given.
        if (affiliateCode != null)
            jsonObject.put("codigoEmbajador", affiliateCode);

        ChillAppWSService chillAppWSService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> call = chillAppWSService.setReceiptData(jsonObject);
        VXResponse response = VXResponse.mapResponse(call.execute());


        // The NEED_RECEIPT_DATA entry is removed only on code 0, so after any failure it stays in
        // CAStorage.
        if (response.code == 0) {

            CAStorage.removeData("NEED_RECEIPT_DATA");
        }
        // and we can notify it through an event
        EventBus.getDefault().post(new VXEventResponse(response.code, null, senderCode));
    }
}
