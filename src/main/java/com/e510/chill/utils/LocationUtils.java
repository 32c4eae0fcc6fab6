/*
 * Returns the user's position as a VXArrayList with LATITUDE and LONGITUDE keys and string values.
 */
package com.e510.chill.utils;

import android.content.Context;
import android.location.Location;

import com.e510.chill.manager.storage.CAStorage;
import com.e510.libutils.utils.VXArrayList;

public class LocationUtils extends com.e510.libutils.utils.LocationUtils {

  public static final String LATITUDE = "LATITUDE";
  public static final String LONGITUDE = "LONGITUDE";

  public static VXArrayList getUserLatLong(Context context) {
    VXArrayList latlong = new VXArrayList();
    String latitude;
    String longitude;

    // The stored coordinates are used only when both are present; otherwise both values come from
    // the library's best known location.
    if (null != CAStorage.getLocationLatitud() && null != CAStorage.getLocationLongitud()) {
      latitude = CAStorage.getLocationLatitud();
      longitude = CAStorage.getLocationLongitud();
    }
    else {
      Location location = com.e510.libutils.utils.LocationUtils.getBestLocation(context);
      latitude = String.valueOf(location.getLatitude());
      longitude = String.valueOf(location.getLongitude());
    }

    // Both values are strings: either the stored text or String.valueOf of the location's doubles.
    latlong.addItem(LATITUDE, latitude);
    latlong.addItem(LONGITUDE, longitude);
    return latlong;
  }
}
