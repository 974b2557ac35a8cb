package com.obvatra.vts.infomobil.model;

/**
 * One address suggestion (Gson-filled from the suggestion service) or one stored "name-lat-lon"
 * entry of the last selected addresses.
 */
public class Address {
    private String name;
    private float latitude;
    private float longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
