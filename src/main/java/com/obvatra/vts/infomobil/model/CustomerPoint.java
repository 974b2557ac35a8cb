/*
 * Represents a customer point with a name, coordinates, tolerance and distance. It also offers a
 * text search over its coordinates and an ordering by name, where compareTo reads the other
 * point's name through the null-safe getName.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class CustomerPoint {
    private long id;
    private String name;
    private float tolerance;
    private float longitude;
    private float latitude;
    private float distance;
    private String alfaCustId;
    private float typ;

    public CustomerPoint() {
        id = 0;
        name = "";
        tolerance = 0;
        longitude = 0;
        latitude = 0;
        distance = 0;
        alfaCustId = "";
        typ = 0;
    }

    /**
     * Matches against the printed float text, not the numeric value, and parameter must be
     * non-null. A query that contains a comma is trimmed and searched for in "lat,lng" as one
     * string. Any other query must appear inside either coordinate on its own. Example: latitude
     * 41.0 and longitude 29.5 print as "41.0,29.5", so "41.0,29" matches but "29.5,41.0" does not.
     */
    public Boolean getPointsString(String parameter) {
        Boolean isContains;
        if (parameter.indexOf(",") > -1) {
            isContains = (String.valueOf(this.getLatitude()) + "," + String.valueOf(this.getLongitude())).contains(parameter.trim());
        } else {
            isContains = (String.valueOf(this.getLatitude()).contains(parameter.trim()) || String.valueOf(this.getLongitude()).contains(parameter.trim()));
        }
        return isContains;
    }

    /**
     * Compares names lexicographically with String.compareTo, which is case-sensitive, so "Z"
     * sorts before "a".
     */
    public int compareTo(CustomerPoint another) {
        return this.name.compareTo(another.getName());
    }

    public String getAlfaCustId() {
        return alfaCustId;
    }

    public float getDistance() {
        return distance;
    }

    public long getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    /**
     * Returns an empty string whenever Config.isNotNull rejects the stored name.
     */
    public String getName() {
        if (Config.isNotNull(name)) {
            return name;
        } else {
            return "";
        }
    }

    public float getTolerance() {
        return tolerance;
    }

    public float getTyp() {
        return typ;
    }

    public void setAlfaCustId(String alfaCustId) {
        this.alfaCustId = alfaCustId;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public void setTyp(float typ) {
        this.typ = typ;
    }

}
