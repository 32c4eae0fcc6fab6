// Stand-in for Google Places' RectangularBounds: the area between two opposite corners.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class RectangularBounds implements LocationBias {
    private final LatLng corner1;
    private final LatLng corner2;

    private RectangularBounds(LatLng corner1, LatLng corner2) {
        this.corner1 = corner1;
        this.corner2 = corner2;
    }

    public static RectangularBounds newInstance(LatLng corner1, LatLng corner2) {
        return new RectangularBounds(corner1, corner2);
    }

    /** The middle of the area, whichever corners were given first. */
    public LatLng getCenter() {
        return new LatLng((corner1.latitude + corner2.latitude) / 2, (corner1.longitude + corner2.longitude) / 2);
    }
}
