/*
 * Fetches a list of chillers from the backend on the job queue and stores it in the application
 * singleton. onRun turns the saved CAFilterStorage values into request parameters, or into a fixed
 * set when tipo selects clubs or partners, then adds the security parameters and calls the service
 * synchronously. On code 0 the parsed list replaces the clubs, partners or chillers field of
 * ChillApplication.INSTANCE. Each run that returns posts a VXEventResponse tagged with senderCode,
 * so listeners read the list from the singleton, not from the event.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetChillers extends JobBase {
    /**
     * Chooses both the request mode and the field that receives the result: Constants.SEX_CLUB,
     * Constants.SEX_PARTNER, or any other value for the general filtered search.
     */
    private int tipo;
    private boolean filter;

    /**
     * senderCode is echoed back in every event this job posts, so each caller can pick out its own
     * replies.
     */
    public JobGetChillers(String senderCode, int tipo, boolean filter) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.tipo = tipo;
        this.filter = filter;
    }

    @Override
    public void onRun() throws Throwable {
        // Each optional filter below is added only when its stored value is not the empty string,
        // so an unset filter leaves its key out of the request.
        HashMap<String, String> params = new HashMap<>();

        if (!"".equals(CAFilterStorage.getMinAgeFiltering())) {
            params.put("minEdad", CAFilterStorage.getMinAgeFiltering());
        }
        if (!"".equals(CAFilterStorage.getMinAgeChicaFiltering())) {
            params.put("minEdadChica", CAFilterStorage.getMinAgeChicaFiltering());
        }

        if (!"".equals(CAFilterStorage.getMinWeightFiltering())) {
            params.put("minPeso", CAFilterStorage.getMinWeightFiltering());
        }

        if (!"".equals(CAFilterStorage.getMinHeightFiltering())) {
            params.put("minAltura", CAFilterStorage.getMinHeightFiltering());
        }

        if (!"".equals(CAFilterStorage.getMaxAgeFiltering())) {
            params.put("maxEdad", CAFilterStorage.getMaxAgeFiltering());
        }

        if (!"".equals(CAFilterStorage.getMaxAgeChicaFiltering())) {
            params.put("maxEdadChica", CAFilterStorage.getMaxAgeChicaFiltering());
        }

        if (!"".equals(CAFilterStorage.getMaxWeightFiltering())) {
            params.put("maxPeso", CAFilterStorage.getMaxWeightFiltering());
        }

        if (!"".equals(CAFilterStorage.getMaxHeightFiltering())) {
            params.put("maxAltura", CAFilterStorage.getMaxHeightFiltering());
        }


        // Distances of 2000 or more mean no distance limit
        if (!"".equals(CAFilterStorage.getDistanceFiltering())) {
            // The stored distance must parse as an integer: 150 is sent as maxDistancia, while
            // 2500 sends nothing. A non-numeric value throws out of onRun, and
            // shouldReRunOnThrowable then cancels the job.
            if (Integer.valueOf(CAFilterStorage.getDistanceFiltering()) < 2000){
                params.put("maxDistancia", CAFilterStorage.getDistanceFiltering());
            }
        }

        // The three kind flags are always sent. Only a stored "0" turns one off; null or any other
        // value sends "1", so with nothing saved boys, girls and couples are all included.
        if (CAFilterStorage.getBoysFiltering() != null && CAFilterStorage.getBoysFiltering().equals("0")) {
            params.put("chico", "0");
        } else {
            params.put("chico", "1");
        }

        if (CAFilterStorage.getGirlsFiltering() != null && CAFilterStorage.getGirlsFiltering().equals("0")) {
            params.put("chica", "0");
        } else {
            params.put("chica", "1");
        }

        if (CAFilterStorage.getCouplesFiltering() != null && CAFilterStorage.getCouplesFiltering().equals("0")) {
            params.put("pareja", "0");
        } else {
            params.put("pareja", "1");
        }

        if (!"".equals(CAFilterStorage.getSexualFiltering())) {
            params.put("prefSexual", CAFilterStorage.getSexualFiltering());
        }

        if (!"".equals(CAFilterStorage.getSexualChicaFiltering())) {
            params.put("prefSexualChica", CAFilterStorage.getSexualChicaFiltering());
        }

        if (!"".equals(CAFilterStorage.getComplexionFiltering())) {
            params.put("complexion", CAFilterStorage.getComplexionFiltering());
        }


        if (!"".equals(CAFilterStorage.getUrbanTribFiltering())) {
            params.put("tribuUrbana", CAFilterStorage.getUrbanTribFiltering());
        }

        if (CAFilterStorage.getPaisFiltering() != null && !"".equals(CAFilterStorage.getPaisFiltering())) {
            params.put("pais", CAFilterStorage.getPaisFiltering() );
        }


        if (CAFilterStorage.getProvinciaFiltering() != null && !"".equals(CAFilterStorage.getProvinciaFiltering())) {
            params.put("provincia", CAFilterStorage.getProvinciaFiltering());
        }

        // Club and partner searches drop every general filter gathered above. They send only the
        // kind flags plus their own country and province, which come from separate storage keys.
        // For example, a club search with no club country saved sends chico, chica and pareja as
        // 0, club 1, partner 0 and no pais.
        if (tipo == Constants.SEX_CLUB) {
            params.clear();

            params.put("chico", "0");
            params.put("chica", "0");
            params.put("pareja", "0");
            params.put("club", "1");
            params.put("partner", "0");

            String pais = CAFilterStorage.getPaisClubFiltering();
            String provincia = CAFilterStorage.getProvinciaClubFiltering();

            if (pais != null && !"".equals(pais)) {
                params.put("pais", pais);
            } else {
                params.remove("pais");
            }

            if (provincia != null && !"".equals(provincia)) {
                params.put("provincia", provincia);
            } else {
                params.remove("provincia");
            }
        }
        else if (tipo == Constants.SEX_PARTNER) {

            params.clear();

            params.put("chico", "0");
            params.put("chica", "0");
            params.put("pareja", "0");
            params.put("club", "0");
            params.put("partner", "1");

            String pais = CAFilterStorage.getPaisPartnerFiltering();
            String provincia = CAFilterStorage.getProvinciaPartnerFiltering();

            if (pais != null && !"".equals(pais)) {
                params.put("pais", pais);
            } else {
                params.remove("pais");
            }

            if (provincia != null && !"".equals(provincia)) {
                params.put("provincia", provincia);
            } else {
                params.remove("provincia");
            }

        } else {
            // The general search keeps its filters and adds club and partner as 0.
            params.put("club", "0");
            params.put("partner", "0");
        }

        // Security parameters are added after any clear, so the club and partner branches keep
        // them.
        addSecurityparams(params);

        VXResponse response = VXResponse.mapResponse(E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).getChillers(params).execute());

        // Only code 0 is parsed; any other code leaves the stored lists unchanged and is only
        // forwarded in the event.
        if (response.code == 0) {
            JSONObject jsonObject = new JSONObject(response.respObj);

            // A body without a chillers array also leaves the stored list untouched, although the
            // event still reports code 0.
            if (jsonObject.has("chillers")) {

            VXArrayList chillers = new VXArrayList();

            JSONArray jsonArray = jsonObject.getJSONArray("chillers");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.getJSONObject(i);

                Chiller c = (Chiller) new Chiller().initWithDictionary(obj);
                chillers.addItem(c.nick, c);
            }

            if (tipo == Constants.SEX_CLUB) {
                ChillApplication.INSTANCE.clubs = chillers;
            }
            else if (tipo == Constants.SEX_PARTNER) {
                ChillApplication.INSTANCE.partners = chillers;
        } else {
                ChillApplication.INSTANCE.chillers = chillers;
            }
        }
    }

    // Posted after every run that returns normally, whether or not it succeeded; it carries no
    // list.
    EventBus.getDefault().post(new VXEventResponse(response.code, response.description, senderCode));
}
    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Cancellation, including the one chosen by shouldReRunOnThrowable, reports code -1 with
        // no description to the same senderCode.
        EventBus.getDefault().post(new VXEventResponse(-1, null , senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any exception from onRun, such as a network or JSON error, cancels the job at once
        // instead of retrying it.
        return RetryConstraint.CANCEL;
    }
}
