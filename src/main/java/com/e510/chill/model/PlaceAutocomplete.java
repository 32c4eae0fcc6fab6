package com.e510.chill.model;

/**
 * A place suggestion. A prediction carries only placeId, title and description; once the place is
 * fetched (or a map point is reverse-geocoded) it also carries the address and the coordinates, as
 * text, the way Chill stores them.
 */
public class PlaceAutocomplete {

    private String placeId;
    private String title;
    private String description;
    private String direction;
    private String latitude;
    private String longitude;

    public PlaceAutocomplete(String placeId, String title, String description) {
        this(placeId, title, description, null, null, null);
    }

    public PlaceAutocomplete(String placeId, String title, String description, String direction,
                             String latitude, String longitude) {
        this.placeId = placeId;
        this.title = title;
        this.description = description;
        this.direction = direction;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDirection() {
        return direction;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
