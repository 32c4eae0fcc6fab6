/*
 * Runs the location picker for a chill: a map, a place autocomplete list driven by the toolbar
 * search view, and an accept button. A place is chosen either by picking a suggestion or by
 * tapping the map. A map tap drops a marker and queues a GET_ADDRESS job, whose response becomes
 * the selection. Accept posts the selected place on EventBus and closes the screen. init runs from
 * the constructor, so the fragment's map and views must exist by then.
 */
package com.e510.chill.presenter.chills;

import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetAddress;
import com.e510.chill.model.PlaceAutocomplete;
import com.e510.chill.model.Ubication;
import com.e510.chill.utils.MapManager;
import com.e510.chill.utils.Utils;
import com.e510.chill.view.adapter.PlaceAutocompleteAdapter;
import com.e510.chill.view.fragment.chills.UbicationFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.greenrobot.eventbus.EventBus;

public class UbicationPresenter implements View.OnClickListener, PlaceAutocompleteAdapter.PlaceAutoCompleteInterface, GoogleMap.OnMapClickListener {
    private UbicationFragment ubicationFragment;
    private MapManager mapManager;
    private LatLngBounds bounds_user;
    private PlaceAutocomplete placeSelected;
    
    private PlaceAutocompleteAdapter mAdapter;

    public UbicationPresenter(UbicationFragment pUbicationFragment) {
        ubicationFragment= pUbicationFragment;
        init();
    }

    /**
     * The start marker is added only when both stored coordinates are non-null; otherwise the map
     * opens without one.
     */
    private MapManager getMapManager() {
        if(ubicationFragment.getChill().latitud != null && ubicationFragment.getChill().longitud != null) {
            return new MapManager(ubicationFragment, ubicationFragment.getMap(), ubicationFragment.getChill().latitud, ubicationFragment.getChill().longitud).withStartMarker().withMapIteract();
        }else {
            return new MapManager(ubicationFragment, ubicationFragment.getMap(), null, null).withMapIteract();
        }
    }

    private void createPredictionRecyclerView() {
        // Set up the adapter for RecyclerView

        mAdapter = new PlaceAutocompleteAdapter(ubicationFragment, bounds_user);
        mAdapter.setmListener(this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ubicationFragment.getContext());
        ubicationFragment.getListSearch().setLayoutManager(mLayoutManager);
        ubicationFragment.getListSearch().addItemDecoration(new SeparatorRecyclerViewDecorator(ubicationFragment.getContext(), Utils.getColor(ubicationFragment.getContext(), R.color.grey_light), 0.5f));
        ubicationFragment.getListSearch().setAdapter(mAdapter);
    }

    /**
     * A zero-area box at the user's position, used to bias the autocomplete adapter.
     * getUserLocation must return non-null here.
     */
    private LatLngBounds createCurrentBoundUser() {
        Location location = mapManager.getUserLocation();
        return new LatLngBounds(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * The order matters: createCurrentBoundUser needs mapManager, and the adapter needs
     * bounds_user.
     */
    private void init() {
        mapManager = getMapManager();
        bounds_user= createCurrentBoundUser();
        mapManager.setOnMapClickListener(this);
        createPredictionRecyclerView();
        ubicationFragment.getBtnAcceptUbication().setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        int id= v.getId();
        if(id == R.id.accept_ubication) {
            // placeSelected stays null until a suggestion is picked or an address response
            // arrives; until then Accept only shows an alert.
            if (placeSelected != null) {

                EventBus.getDefault().post(placeSelected);
                mapManager.stopAnimation();
                ubicationFragment.closeThis();
            } else {
                ubicationFragment.showAlert(ubicationFragment.getString(R.string.info), ubicationFragment.getString(R.string.should_be_selected_ubication_to_continue), null);

            }
        }
    }


    public void configureSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();


        // Integer.MAX_VALUE lets the search field use the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if(mAdapter != null) {
                    PlaceAutocomplete placeAutocomplete = mAdapter.getFirstValueToAutoCompleteList();
                    if(placeAutocomplete != null) {
                        mAdapter.clickPlace(placeAutocomplete);
                    }
                    mAdapter.clearData();

                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The empty check runs before trim, so whitespace-only text still calls
                // searchQuery, with an empty string.
                if(!newText.equals("")) {
                    mAdapter.searchQuery(newText.trim());
                }else {
                    mAdapter.clearData();
                }

                return false;
            }
        });
    }

    @Override
    public void placeSelected(PlaceAutocomplete placeAutocomplete) {
        // Ignored when mapManager is null; otherwise the old marker is replaced and the keyboard
        // closed before the place is stored.
        if(mapManager != null) {
            mapManager.cleanMarkers();
            mapManager.addMarkerAndMoveMap(placeAutocomplete.getLatitude(), placeAutocomplete.getLongitude());
            ubicationFragment.mListener.checkAndCloseKeyboard();
            placeSelected= placeAutocomplete;
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap does not set placeSelected directly. It is set only when the GET_ADDRESS response
        // comes back with code 0. Coordinates are passed as strings to match addMarkerAndMoveMap.
        mapManager.cleanMarkers();
        mapManager.addMarkerAndMoveMap(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
        E510Utils.getJobManager().addJobInBackground(new JobGetAddress("GET_ADDRESS", latLng.latitude, latLng.longitude));

    }

    public void onMessageEvent(EventCode eventCode) {
        // The map is started only once location permission is reported as granted.
        if(eventCode == EventCode.PERMISSION_LOCATION_GRANTED) {
            mapManager.startMap();
        }
    }

    public void onMessageEvent(VXEventResponse vxEventResponse) {
        // Only code 0 is handled, so a failed lookup keeps the earlier selection. The first three
        // PlaceAutocomplete fields are left empty, and the coordinates are stored as strings.
        if(vxEventResponse.senderCode.equals("GET_ADDRESS")) {
            if(vxEventResponse.code == 0) {
                Ubication ubication = (Ubication) vxEventResponse.object;
                placeSelected= new PlaceAutocomplete("", "", "", ubication.getAddress(), String.valueOf(ubication.getLatitude()), String.valueOf(ubication.getLongitude()));
            }

        }
    }
}
