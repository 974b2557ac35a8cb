/*
 * Carries trip header data: alias, brancfireId, a geometry string, a mobile number, a tripId, and
 * start and stop points. Each point is given as location text, a float latitude and longitude, and
 * a timestamp. TripData.getTripInfo returns this type. All fields default to "" or 0, but only
 * getAlias runs its value through Config.isNotNull. Every other getter returns its field as
 * stored, so a null passed to one of those setters comes back as null.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class TripInfo {
    /**
     * The only field whose getter substitutes "" for a value Config.isNotNull rejects.
     */
    private String alias = "";
    private String brancfireId = "";
    private String geometry = "";
    private long mobile = 0;
    private String startLbsLocation = "";
    /**
     * Latitude and longitude default to 0, so an unset start point reads as 0,0 rather than as
     * absent.
     */
    private float startPosLatitude = 0;
    private float startPosLongitude = 0;
    private String startPosTimeStamp = "";
    private String stopLbsLocation = "";
    /**
     * Same default as the start coordinates: an unset stop point reads as 0,0.
     */
    private float stopPosLatitude = 0;
    private float stopPosLongitude = 0;
    private String stopPosTimeStamp = "";
    private float tripId = 0;

    public String getAlias() {
        return (Config.isNotNull(alias)) ? alias : "";
    }

    public String getBrancfireId() {
        return brancfireId;
    }

    public String getGeometry() {
        return geometry;
    }

    public long getMobile() {
        return mobile;
    }

    public String getStartLbsLocation() {
        return startLbsLocation;
    }

    public float getStartPosLatitude() {
        return startPosLatitude;
    }

    public float getStartPosLongitude() {
        return startPosLongitude;
    }

    public String getStartPosTimeStamp() {
        return startPosTimeStamp;
    }

    public String getStopLbsLocation() {
        return stopLbsLocation;
    }

    public float getStopPosLatitude() {
        return stopPosLatitude;
    }

    public float getStopPosLongitude() {
        return stopPosLongitude;
    }

    public String getStopPosTimeStamp() {
        return stopPosTimeStamp;
    }

    public float getTripId() {
        return tripId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBrancfireId(String brancfireId) {
        this.brancfireId = brancfireId;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public void setStartLbsLocation(String startLbsLocation) {
        this.startLbsLocation = startLbsLocation;
    }

    public void setStartPosLatitude(float startPosLatitude) {
        this.startPosLatitude = startPosLatitude;
    }

    public void setStartPosLongitude(float startPosLongitude) {
        this.startPosLongitude = startPosLongitude;
    }

    public void setStartPosTimeStamp(String startPosTimeStamp) {
        this.startPosTimeStamp = startPosTimeStamp;
    }

    public void setStopLbsLocation(String stopLbsLocation) {
        this.stopLbsLocation = stopLbsLocation;
    }

    public void setStopPosLatitude(float stopPosLatitude) {
        this.stopPosLatitude = stopPosLatitude;
    }

    public void setStopPosLongitude(float stopPosLongitude) {
        this.stopPosLongitude = stopPosLongitude;
    }

    public void setStopPosTimeStamp(String stopPosTimeStamp) {
        this.stopPosTimeStamp = stopPosTimeStamp;
    }

    public void setTripId(float tripId) {
        this.tripId = tripId;
    }
}
