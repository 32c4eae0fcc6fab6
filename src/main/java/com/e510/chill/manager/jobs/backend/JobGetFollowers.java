/*
 * Fetches the followers of a nick, optionally narrowed to one chill, and returns them inside the
 * event rather than storing them. onRun adds the security parameters, the nick, idChills and most
 * of the saved CAFilterStorage filters, then calls the service synchronously. It parses the
 * followers array into a VXArrayList keyed by nick and posts that list as the VXEventResponse
 * payload.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;
import com.e510.libutils.utils.VXArrayList;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetFollowers extends JobBase {
    private String nick;
    /**
     * Optional: when null, no idChills is sent and the request is not limited to one chill.
     */
    private Chill chill;

    public JobGetFollowers(String senderCode, String nick, Chill chill) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.nick = nick;
        this.chill = chill;
    }

    @Override
    public void onRun() throws Throwable {
        HashMap<String, String> params = new HashMap<>();
        addSecurityparams(params);
        params.put("nick", nick);
        if(chill != null) {
            params.put("idChills", String.valueOf(chill.idChills));
        }

        // Only an empty stored value skips a key. This set is narrower than the chillers search:
        // it has no girl-specific age or sexual preference filters and no distance.
        if (!"".equals(CAFilterStorage.getMinAgeFiltering())) {
            params.put("minEdad", CAFilterStorage.getMinAgeFiltering());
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

        if (!"".equals(CAFilterStorage.getMaxWeightFiltering())) {
            params.put("maxPeso", CAFilterStorage.getMaxWeightFiltering());
        }

        if (!"".equals(CAFilterStorage.getMaxHeightFiltering())) {
            params.put("maxAltura", CAFilterStorage.getMaxHeightFiltering());
        }

        // Unlike the chillers search, an unset kind flag here means excluded. The stored value is
        // sent when it is neither "0" nor empty, so "1" sends "1" while "" sends "0".
        if (!"0".equals(CAFilterStorage.getBoysFiltering()) && !"".equals(CAFilterStorage.getBoysFiltering())) {
            params.put("chico", CAFilterStorage.getBoysFiltering());
        } else {
            params.put("chico", "0");
        }

        if (!"0".equals(CAFilterStorage.getGirlsFiltering()) && !"".equals(CAFilterStorage.getGirlsFiltering())) {
            params.put("chica", CAFilterStorage.getGirlsFiltering());
        } else {
            params.put("chica", "0");
        }

        if (!"0".equals(CAFilterStorage.getCouplesFiltering()) && !"".equals(CAFilterStorage.getCouplesFiltering())) {
            params.put("pareja", CAFilterStorage.getCouplesFiltering());
        } else {
            params.put("pareja", "0");
        }

        if (!"".equals(CAFilterStorage.getSexualFiltering())) {
            params.put("prefSexual", CAFilterStorage.getSexualFiltering());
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


        // No club or partner flags are sent with this request.
        VXResponse response = VXResponse.mapResponse(E510Communication.getRetrofitManager().getRetrofit().create(ChillAppWSService.class).getFollowers(params).execute());

        // Created before the code check so the event always carries a list. It stays empty when
        // the code is not 0 or the body has no followers array.
        VXArrayList followers = new VXArrayList();
        if (response.code == 0) {
            JSONObject jsonObject = new JSONObject(response.respObj);

            if (jsonObject.has("followers")) {
                JSONArray jsonArray = jsonObject.getJSONArray("followers");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.getJSONObject(i);

                    Chiller c = (Chiller) new Chiller().initWithDictionary(obj);
                    followers.addItem(c.nick, c);
                }
            }
        }

        // The description is null here, so callers get only the code and the list.
        EventBus.getDefault().post(new VXEventResponse(response.code, null, followers, senderCode));
    }

    @Override
    public void onAdded() {
    }
}
