/*
 * Drives a MapView for a fragment. The constructor requests the GoogleMap asynchronously, and
 * onMapReady stores it and then either requests location permission or calls startMap. startMap
 * sets the click forwarding, the optional my-location layer, the initial camera, the interaction
 * settings and an optional marker at the given coordinates. The with flags chained after
 * construction are read only when startMap runs. The class also reverse-geocodes a point into a
 * one-line address.
 */
package com.e510.chill.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.view.activity.CABaseActivity;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.LogUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapManager implements OnMapReadyCallback{

  private static final String TAG = LogUtil.makeLogTag(MapManager.class);

  /**
   * Supplies the Context for location and geocoding, and the hosting activity, which is cast to
   * CABaseActivity.
   */
  private BaseFragment baseFragment;

  /**
   * Coordinates to show, held as decimal strings; they may be null, and the pair is used only when
   * both are set.
   */
  private String latitude;

  private String longitude;

  /**
   * Client listener; the map's own listener reads this field at click time, so it may be set
   * before or after the map is ready.
   */
  private GoogleMap.OnMapClickListener onMapClickListener;

  private MapView mapView;

  /**
   * Null until onMapReady; methods that use it check for null first, except addMarkers, moveMap
   * and startPositionMap.
   */
  private GoogleMap googleMap;

  /**
   * Only the most recently added marker is kept, so cleanMarkers removes just that one.
   */
  private Marker marker;

  private boolean withMarker = false;

  private boolean locationEnabled = false;

  /**
   * Also chooses the zoom: 17 when true and 14 when false, in which case gestures are turned off.
   */
  private boolean withMapIteract = false;

  public MapManager(BaseFragment baseFragment, MapView mapView, String latitude, String longitude) {
    this.baseFragment = baseFragment;
    this.latitude = latitude;
    this.longitude = longitude;
    this.mapView = mapView;
    // The map arrives later through onMapReady, which lets the with calls chained after the
    // constructor take effect first.
    initMap();
  }

  public MapManager withMapIteract() {
    this.withMapIteract = true;
    return this;
  }

  public MapManager withStartMarker() {
    this.withMarker = true;
    return this;
  }

  public MapManager withLocationEnabled() {
    this.locationEnabled = true;
    return this;
  }

  public Location getUserLocation() {
    // The stored text is parsed with Double.valueOf, so non-numeric stored values throw
    // NumberFormatException.
    Location userLocation = new Location("LocalLocation");
    if (null != CAStorage.getLocationLatitud() && null != CAStorage.getLocationLongitud()) {
      userLocation.setLatitude(Double.valueOf(CAStorage.getLocationLatitud()));
      userLocation.setLongitude( Double.valueOf(CAStorage.getLocationLongitud()));
    }
    else {
      Location bestLocation = com.e510.libutils.utils.LocationUtils.getBestLocation(baseFragment.getContext());
      userLocation.setLongitude(bestLocation.getLongitude());
      userLocation.setLatitude(bestLocation.getLatitude());
    }
    return userLocation;
  }

  public void setOnMapClickListener( GoogleMap.OnMapClickListener clickListener) {
    this.onMapClickListener = clickListener;
  }

  private void initMap() {
    if(mapView != null) {
      mapView.getMapAsync(this);
    }
  }

  public void disabledGoogleMapIteration() {
    // The view's click and focus are turned off even before the map exists; the UI settings change
    // only once googleMap is set.
    disableMapViewInteraction();
    if(googleMap != null) {
      googleMap.getUiSettings().setMapToolbarEnabled(false);
      googleMap.getUiSettings().setZoomControlsEnabled(false);
      googleMap.getUiSettings().setZoomGesturesEnabled(false);
      googleMap.getUiSettings().setScrollGesturesEnabled(false);
    }
  }

  public void disableMapViewInteraction() {
    if(mapView != null) {
      mapView.setClickable(false);
      mapView.setFocusable(false);
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.googleMap = googleMap;
    verifyLocationPermissionsAndStartMap();
  }

  public void startMap() {
    if(googleMap != null) {
      googleMap.setIndoorEnabled(false);
      googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
          if(onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
          }
        }
      });
      // setMyLocationEnabled throws SecurityException without location permission; it is caught
      // and logged so the map still starts.
      try {
        if (locationEnabled) {
          googleMap.setMyLocationEnabled(true);
        }
      } catch (SecurityException e) {
        Log.d(TAG, "Without location permissions");
      }
      // The camera first jumps to the user's location, then animates to the given coordinates if
      // both are set.
      startPositionMap();

      if(!withMapIteract) {
        disabledGoogleMapIteration();
      }
      if(null != this.latitude && null != this.longitude) {
        if(withMarker) {
          addMarkerAndMoveMap(this.latitude, this.longitude);
        } else {
          moveMap(this.latitude, this.longitude);
        }
      }
    }
  }

  public void showChillMarkAndMoveMap() {
    if(null != this.latitude && null != this.longitude) {
      addMarkerAndMoveMap(this.latitude, this.longitude);
    }
  }

  public void addMarkerAndMoveMap(String latitude, String longitude) {
    if(googleMap != null) {
      addMarkers(latitude, longitude);
      moveMap(latitude, longitude);
    }
  }

  /**
   * Requires googleMap to be set and both strings to be numeric; the new marker replaces the one
   * held in the marker field.
   */
  public void addMarkers(String latitude, String longitude) {
    LatLng latLng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
    marker = googleMap.addMarker(new MarkerOptions().position(latLng));
  }

  public int getZoom() {
    return this.withMapIteract ? ChillConstants._NUMBER_SEVENTEEN : ChillConstants._NUMBER_FOURTEEN;
  }

  private void moveMap(String latitude, String longitude) {
    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude),
            Double.parseDouble(longitude)), getZoom()));
  }

  private void startPositionMap() {
    Location location = getUserLocation();
    if(location != null) {
      LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
      // moveCamera jumps with no animation, while moveMap animates to the target.
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoom()));
    }
  }

  public void stopAnimation() {
    if(googleMap != null) {
      googleMap.stopAnimation();
    }
  }

  public void cleanMarkers() {
    if(marker != null) {
      marker.remove();
    }
  }

  // Permission is only requested when there are no coordinates to show
  private void verifyLocationPermissionsAndStartMap() {
    // A permission request is made only when the permission is missing and no coordinates were
    // given. In that case startMap is not called from here.
    boolean locationCoords = null != latitude && null != longitude;
    CABaseActivity caBaseActivity = (CABaseActivity)baseFragment.getActivity();
    if (!VXPermissionManager.hasLocationPermissions(caBaseActivity) && !locationCoords) {
      // ChillConstants._ONE is passed as the request code for the permission result.
      VXPermissionManager.requestLocationPermission(caBaseActivity, ChillConstants._ONE);
    }
    else {
      startMap();
    }
  }

  private String returnRightAddressFormatText(String txt, String append) {
    // Returns txt + append when txt is non-null and not EMPTY_STRING, and EMPTY_STRING otherwise.
    return (null != txt && !txt.equals(ChillConstants.EMPTY_STRING) ? txt + append : ChillConstants.EMPTY_STRING);
  }

  private String returnStartAddressText(Address address) {
    String street = returnRightAddressFormatText(address.getThoroughfare(), ChillConstants.EMPTY_STRING);
    String number = returnRightAddressFormatText(address.getFeatureName(), ChillConstants.EMPTY_STRING);
    // With a street, it gives street + SPACE + number + COMMA + SPACE, or street + COMMA + SPACE
    // when the feature name equals the street. With no street, it returns EMPTY_STRING and the
    // number is dropped too.
    return (!street.equals(ChillConstants.EMPTY_STRING) ?
            (street.equals(number) ? street + ChillConstants.COMMA + Constants.SPACE : street + Constants.SPACE + number + ChillConstants.COMMA + Constants.SPACE) : ChillConstants.EMPTY_STRING);
  }

  public String getAddress(double latitude, double longitude) {
    String location = ChillConstants.EMPTY_STRING;
    try {
      Geocoder geocoder = new Geocoder(baseFragment.getContext(), Locale.getDefault());

      // Asks for at most one result; an IOException from the geocoder leaves the empty result.
      List<Address> addresses = geocoder.getFromLocation(latitude,longitude,ChillConstants._ONE);
      if(addresses.size() > ChillConstants._ZERO) {
        Address fetchedAddress = addresses.get(ChillConstants._ZERO);
        // Parts are joined in this order: street part, postal code + SPACE, locality + COMMA +
        // SPACE, sub-admin area + COMMA + SPACE, then country. Any empty part is skipped together
        // with its separator.
        location = returnStartAddressText(fetchedAddress) +
                returnRightAddressFormatText(fetchedAddress.getPostalCode(), Constants.SPACE) +
                returnRightAddressFormatText(fetchedAddress.getLocality(), ChillConstants.COMMA + Constants.SPACE) +
                returnRightAddressFormatText(fetchedAddress.getSubAdminArea(), ChillConstants.COMMA + Constants.SPACE) +
                returnRightAddressFormatText(fetchedAddress.getCountryName(), ChillConstants.EMPTY_STRING);
      }
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    }
    return location;
  }
}
