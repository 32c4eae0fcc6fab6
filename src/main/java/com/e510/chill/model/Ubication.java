package com.e510.chill.model;

/**
 * The address found for a point of the map, with that point's coordinates.
 */
public class Ubication {

    private String address;
    private double latitude;
    private double longitude;

    public Ubication(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
