/*
 * Runs the start-up sync as a background job: if a purchase is flagged as pending in CAStorage, it
 * first uploads the stored receipt along with any saved affiliate code, then it fetches the
 * initial load data and spreads it over storage and the event bus. Both requests use Retrofit's
 * synchronous execute inside onRun, so they run in order on the job's thread, and a network
 * exception thrown by either one ends the run. On success the parsed result goes to the JobBase
 * helpers, the two admin flags become events and stored values, and two refresh events are posted
 * last.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;

public class JobGetInitData extends JobBase {

    private static final String TAG = LogUtil.makeLogTag(JobGetInitData.class);

    /**
     * Only the sender code is kept; every other input is read from storage when the job runs.
     */
    public JobGetInitData(String senderCode) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;

    }


    @Override
    public void onAdded() {


    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params;

        //Primero se verifica si hay que enviar los datos de una compra pendiente
        if(CAStorage.loadData("NEED_RECEIPT_DATA") != null){
            //Ir a buscar la data de la compra
            String purchaseData = CAStorage.loadData("RECEIPT_DATA");
            // The pending flag is cleared only when RECEIPT_DATA exists and the server answers
            // code 0. Otherwise the flag stays set and the upload is tried again on the next run
            // of this job.
            if(purchaseData != null) {
                params = new HashMap<>();
                addSecurityparams(params);
                params.put("subscription", purchaseData);

                // The affiliate code is read from Prefs, not CAStorage, and is sent only when one
                // was saved.
                String codigoEmbajador = Prefs.loadData("AFFILIATE_CODE");
                if (codigoEmbajador != null) {
                    params.put("codigoEmbajador", codigoEmbajador);
                }

                final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
                Call<VXResponse> callApi = apiService.setReceiptData(params);
                VXResponse response = VXResponse.mapResponse(callApi.execute());
                if(response.code == 0){
                    //Se envio correctamente la compra entonces borrar el status
                    CAStorage.removeData("NEED_RECEIPT_DATA");
                }
            }
        }

        // A fresh map replaces the receipt map so that none of its keys reach the init request,
        // which is why the security params are added a second time.
        params = new HashMap<>();
        addSecurityparams(params);
        params.put("versionCode", CAStorage.getVersionCodePreferences());
        params.put("deviceIdNew", ChillApplication.getAndroidID());

        final ChillAppWSService apiService = E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class);
        Call<VXResponse> callApi = apiService.getInitLoadData(params);
        VXResponse response = VXResponse.mapResponse(callApi.execute());

        // On a non-zero code nothing is stored, and the sender gets -8, which shows no alert.
        if (response.code == 0) {


            // Each save helper below is given the raw response, not this JSONObject; the parsed
            // object is used here only for the admin flags.
            JSONObject json = new JSONObject(response.respObj);

            processGetInitData(json);
            saveChiller(response);
            saveFollowersNick(response);
            saveNumNotificationsUnread(response);
            saveUsuariosBloqMe(response);

            // A missing isAdmin counts as 0, so the non-admin event is posted; only the exact
            // value 1 counts as admin.
            int isAdmin = 0;
            if (json.has("isAdmin")) {
                isAdmin = json.getInt("isAdmin");
            }

            if (isAdmin == 1) {
                EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_IS_ADMIN"));
            } else {
                EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_NOT_IS_ADMIN"));
            }

            // Any positive value, for example 3, is stored as the string "3". A value of 0, a
            // negative value or a missing key removes the stored value instead.
            int isAdminGallery = 0;
            if (json.has("isAdminGallery")) {
                isAdminGallery = json.getInt("isAdminGallery");
            }

            if (isAdminGallery > 0) {
                CAStorage.setAdminGallery("" + isAdminGallery);
            } else {
                CAStorage.removeAdminGallery();
            }

            // These events are posted only after every save above, so listeners that read storage
            // see the new data.
            EventBus.getDefault().post(new VXEventResponse("NOTIFICATION_UPDATED_NUM_NOTIF"));
            EventBus.getDefault().post(new VXEventResponse("LOAD_INIT_DATA"));

        } else {
            response.code = -8;
            EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

}
