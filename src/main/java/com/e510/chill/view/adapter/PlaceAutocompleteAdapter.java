/*
 * Fetches Google Places autocomplete predictions biased to a fixed rectangle and lists them as
 * rows of title and description. searchQuery replaces mResultList with each new response. Tapping
 * a row runs clickPlace, which clears the list, fetches the place's coordinates and address, and
 * passes a completed PlaceAutocomplete to mListener. The counter mQueryId is shared by searchQuery
 * and clearData, so only the newest query's response can change the list. Construction initializes
 * Places through the fragment's context, so the fragment must be attached at that time.
 */
package com.e510.chill.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.PlaceAutocomplete;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaceAutocompleteAdapter extends RecyclerView.Adapter<PlaceAutocompleteAdapter.PlaceViewHolder> {
    private static final String TAG = "PlaceAutocompleteAdapter";

    private PlaceAutoCompleteInterface mListener;
    private ArrayList<PlaceAutocomplete> mResultList;
    /**
     * Both corners are read on every search, so the bounds must be non-null; a null bounds throws
     * inside the try, the error is logged and the list is left as it was.
     */
    private LatLngBounds mBounds;
    private PlacesClient placesClient;
    private BaseFragment fragment;
    /**
     * Raised by every search and every clear. A response applies only if its captured id still
     * equals this value.
     */
    private int mQueryId;

    public void setmListener(PlaceAutoCompleteInterface listener) {
        this.mListener = listener;
    }

    public PlaceAutocompleteAdapter(BaseFragment fragment, LatLngBounds bounds) {
        this.fragment = fragment;
        mBounds = bounds;
        mResultList = new ArrayList<>();
        initGoogleApiClient();
    }

    private void initGoogleApiClient() {
        // Initializes the Places SDK with the configured key before creating the client, which the
        // SDK requires before any request.
        Places.initialize(fragment.getContext(), Constants.getInstance().GOOGLE_KEY_PLACES);
        placesClient = Places.createClient(fragment.getContext());
    }

    /**
     * The counter rises even when the list is already empty, so any response still in flight is
     * discarded.
     */
    public void clearData() {
        mQueryId++;
        if (mResultList != null && mResultList.size() > 0) {
            mResultList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the top prediction, or null when there are no results.
     */
    public PlaceAutocomplete getFirstValueToAutoCompleteList() {
        if (mResultList != null && mResultList.size() > 0) {
            return mResultList.get(0);
        }

        return null;
    }

    public void searchQuery(final CharSequence s) {
        try {
            if (placesClient != null) {
                RectangularBounds bounds = RectangularBounds.newInstance(
                        mBounds.northeast,
                        mBounds.southwest);

                // A fresh session token is created for each keystroke query; it is not reused
                // across calls.
                AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
                // For example, typing "ma" takes id 1 and then "mad" takes id 2. If the reply for
                // "ma" arrives last, 1 != 2 and it is dropped, so results never go back to the
                // older text.
                final int queryId = ++mQueryId;
                FindAutocompletePredictionsRequest request =
                        FindAutocompletePredictionsRequest.builder()
                                .setLocationBias(bounds)
                                .setSessionToken(token)
                                .setQuery(s.toString())
                                .build();

                placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        if (queryId != mQueryId) {
                            return;
                        }
                        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            // Passing null as the style returns plain unstyled text, which is then
                            // stored as the title and the description.
                            PlaceAutocomplete place = new PlaceAutocomplete(prediction.getPlaceId(), prediction.getPrimaryText(null).toString(), prediction.getSecondaryText(null).toString());
                            resultList.add(place);
                        }

                        mResultList.clear();
                        mResultList.addAll(resultList);
                        notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is logged before the staleness check, so stale failures are
                        // logged too. Only a current failure empties the list.
                        LogUtil.logE(TAG, "getAutocomplete: " + e.getMessage(), e);
                        if (queryId != mQueryId) {
                            return;
                        }
                        mResultList.clear();
                        notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage(), e);
        }
    }

    /**
     * Clears the list first, which also makes pending autocomplete responses stale, so they cannot
     * refill the list after a selection.
     */
    public void clickPlace(final PlaceAutocomplete place) {
        try {
            clearData();

            // Only coordinates and address are requested; the title and description are taken from
            // the tapped prediction.
            List<Place.Field> placeFields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.ADDRESS);
            FetchPlaceRequest request = FetchPlaceRequest.builder(place.getPlaceId(), placeFields).build();

            placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                @Override
                public void onSuccess(FetchPlaceResponse response) {
                    com.google.android.libraries.places.api.model.Place mPlace = response.getPlace();
                    // The latitude and longitude are passed as decimal strings built with
                    // String.valueOf, such as "40.4168" and "-3.7038".
                    PlaceAutocomplete pl = new PlaceAutocomplete(place.getPlaceId(),
                            place.getTitle(),
                            place.getDescription(),
                            mPlace.getAddress().toString(),
                            String.valueOf(mPlace.getLatLng().latitude),
                            String.valueOf(mPlace.getLatLng().longitude)
                    );

                    // With no listener set, the fetched place is dropped silently.
                    if (mListener != null) {
                        mListener.placeSelected(pl);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage(), e);
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_autocomplete, viewGroup, false);
        FontUtils.setStandarTypeValueText(view, fragment.getContext());
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceViewHolder placeViewHolder, int i) {
        final PlaceAutocomplete place = mResultList.get(i);

        // Every row shows the same fixed distance text, whatever the place.
        placeViewHolder.txtDistance.setText("1 km");

        placeViewHolder.txtPlace.setText(place.getDescription());
        placeViewHolder.txtTitle.setText(place.getTitle());
        // The click listener captures this row's place, and it is set again on each bind so
        // recycled rows select the correct place.
        placeViewHolder.rowPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPlace(place);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mResultList != null) {
            return mResultList.size();
        }
        return 0;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private TextView txtPlace;
        private TextView txtDistance;
        private LinearLayout rowPlace;

        public PlaceViewHolder(View viewItem) {
            super(viewItem);
            this.txtTitle = (TextView) viewItem.findViewById(R.id.txt_title);
            this.txtDistance = (TextView) viewItem.findViewById(R.id.txt_distance);
            this.txtPlace = (TextView) viewItem.findViewById(R.id.txt_direction);
            this.rowPlace = (LinearLayout) viewItem.findViewById(R.id.row_place);
        }
    }

    /**
     * Receives the place chosen in clickPlace, with its address and coordinates filled in.
     */
    public interface PlaceAutoCompleteInterface {
        public void placeSelected(PlaceAutocomplete place);
    }
}
