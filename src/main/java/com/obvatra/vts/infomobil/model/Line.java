/*
 * Holds a single coordinate pair with two text labels, line and level, stored as plain fields.
 */
package com.obvatra.vts.infomobil.model;

public class Line {
    private float latitude;
    private float longitude;
    private String line;
    private String level;

    /**
     * Starts the coordinates at 0,0 and the labels empty, so an unset Line reads as a point at
     * zero latitude and zero longitude.
     */
    public Line() {
        latitude = 0;
        longitude = 0;
        line = "";
        level = "";
    }

    public float getLatitude() {
        return latitude;
    }

    public String getLevel() {
        return level;
    }

    public String getLine() {
        return line;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }


}
