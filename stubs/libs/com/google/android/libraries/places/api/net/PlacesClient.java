// Stand-in for Google Places' PlacesClient. With no place service, a search makes one prediction
// from the typed text (trimmed; empty text gives none), placed at the middle of the search's
// RectangularBounds (0,0 without one). Fetching its id gives back that text as name and address,
// and that point. Predictions are kept for the process, so any client can fetch them; an unknown
// id fails. Results come through Tasks, on the main looper.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlacesClient {
    private static final Map<String, Place> PLACES = new HashMap<>();

    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String text = request.query == null ? "" : request.query.trim();
        if (!text.isEmpty()) {
            LatLng point = request.locationBias instanceof RectangularBounds
                    ? ((RectangularBounds) request.locationBias).getCenter() : new LatLng(0, 0);
            String id = UUID.randomUUID().toString();
            synchronized (PLACES) {
                PLACES.put(id, new Place(text, text, point));
            }
            predictions.add(new AutocompletePrediction(id, text, ""));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Place found;
        synchronized (PLACES) {
            found = PLACES.get(request.placeId);
        }
        if (found == null) {
            return Tasks.forException(new IllegalArgumentException("Unknown place id " + request.placeId));
        }
        List<Place.Field> f = request.fields;
        return Tasks.forResult(new FetchPlaceResponse(new Place(
                f.contains(Place.Field.NAME) ? found.getName() : null,
                f.contains(Place.Field.ADDRESS) ? found.getAddress() : null,
                f.contains(Place.Field.LAT_LNG) ? found.getLatLng() : null)));
    }
}
