/*
 * Background job that turns a latitude/longitude pair into a street address by requesting a
 * geocoding URL directly rather than going through the Retrofit service. onRun fills the markers
 * in urlBase and fetches the JSON through E510Communication.executeJSONRequest. It wraps the first
 * usable formatted_address in an Ubication together with the original coordinates. The result is
 * posted with code 0 on success and -1 otherwise; a thrown error cancels the job, and onCancel
 * also posts -1.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.model.Ubication;
import com.e510.chill.utils.Constants;
import com.e510.libcommunication.E510Communication;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXPriority;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobGetAddress extends JobBase {

    private double latitude, longitude;
    /**
     * Template built when the job is created. The %f and %@ tokens are literal markers swapped
     * with String.replace in onRun, not format specifiers.
     */
    private String urlBase = com.e510.chill.ChillApplication.INSTANCE.getString(com.e510.chill.R.string.geocoding_base_url)
            + "maps/api/geocode/json?latlng=%f,%f&key=%@";




    public JobGetAddress(String senderCode, double lat, double lon) {
        super(new Params(VXPriority.MID));
        this.senderCode = senderCode;
        this.latitude = lat;
        this.longitude = lon;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // Reverse-geocodes the coordinates through the Google Geocoding API
        urlBase = urlBase.replace("%f,%f", String.valueOf(this.latitude) + "," + String.valueOf(this.longitude));
        // The coordinates have just been filled in with String.valueOf, e.g. lat 40.5 and lon -3.7
        // give latlng=40.5,-3.7; this step puts the key from Constants in place of %@.
        urlBase = urlBase.replace("%@", Constants.getInstance().GOOGLE_KEY_PLACES);
        JSONObject response = E510Communication.executeJSONRequest(urlBase);

        //   Check if the response has data
        int responseCode = -1;
        // responseCode stays -1 and ubic stays null unless a matching result is found. A null
        // response, missing keys, a status other than OK and a list with no formatted_address
        // therefore all produce the same -1 event.
        Ubication ubic = null;
        if (response != null) {
            if (response.has("results") && response.has ("status")) {

                // The status must equal "OK" exactly; any other status gives the -1 result even
                // when results is present.
                if ("OK".equals(response.getString("status"))) {

                    JSONArray places = response.getJSONArray("results");

                    // Take the first result that has a formatted address
                    for (int i = 0; i < places.length(); i++) {
                        // Entries that are not JSON objects are skipped rather than cast, and the
                        // search moves on to the next index.
                        if (places.get(i) instanceof JSONObject) {
                            JSONObject place = (JSONObject) places.get(i);
                            if (place.has("formatted_address")) {
                                String adr = place.getString("formatted_address");

                                ubic = new Ubication(adr, this.latitude, this.longitude);
                                responseCode = 0;
                                break;
                            }
                        }
                    }

                }
            }
        }
        EventBus.getDefault().post(new VXEventResponse(responseCode, null, ubic, senderCode));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No re-run after an exception: the job is cancelled and onCancel answers with -1.
        return RetryConstraint.CANCEL;
    }
}
