/*
 * Describes one trip segment: start and stop timestamps, locations and km readings, two distance
 * figures, speeds, time figures, an event list, a driver name and an attached TripInfo. Every
 * String getter except getDriverName passes its field through Config.isNotNull and returns "" when
 * that check fails, so callers get text instead of a rejected value. getDistanceGps is the one
 * getter that transforms its value, dividing the stored figure by 1000; all the others return
 * fields exactly as set.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class TripData {

    private float rowNo = 0;
    private String alias = "";
    private String startPosTimeStamp = "";
    private String stopPosTimeStamp = "";
    private String startLbsLocation = "";
    private String stopLbsLocation = "";
    private float distanceTako = 0;
    private float deltaTime = 0;
    private float stopKm = 0;
    private float speedMax = 0;
    private float speedAvg = 0;
    private float startKm = 0;
    private float rolantiTotal = 0;
    private float distanceGps = 0;
    private float speedExceedTime = 0;
    /**
     * Typed as Object and package-private; it starts as an empty list, and getLogEvents returns
     * this same list rather than a copy.
     */
    List<Object> logEvents = new ArrayList<>();
    private float eventCount = 0;
    /**
     * getDriverName returns this field as stored, without the Config.isNotNull fallback the other
     * String getters apply.
     */
    private String driverName = "";

    /**
     * Starts null, so getTripInfo returns null until setTripInfo is called.
     */
    private TripInfo tripInfo;

    public String getAlias() {
        // A value that Config.isNotNull rejects, such as one passed as null to setAlias, reads
        // back as "".
        return (Config.isNotNull(alias)) ? alias : "";
    }

    public float getDeltaTime() {
        return deltaTime;
    }

    /**
     * The stored value is divided by 1000 on read, so the setter and getter work on different
     * scales: setDistanceGps(2500) followed by getDistanceGps() gives 2.5. Passing a getter result
     * back into the setter therefore shrinks the value a thousandfold.
     */
    public float getDistanceGps() {
        return distanceGps / 1000;
    }

    public float getDistanceTako() {
        return distanceTako;
    }

    public String getDriverName() {
        return driverName;
    }

    public float getEventCount() {
        return eventCount;
    }

    public List<Object> getLogEvents() {
        return logEvents;
    }

    public float getRolantiTotal() {
        return rolantiTotal;
    }

    public float getRowNo() {
        return rowNo;
    }

    public float getSpeedAvg() {
        return speedAvg;
    }

    public float getSpeedExceedTime() {
        return speedExceedTime;
    }

    public float getSpeedMax() {
        return speedMax;
    }

    public float getStartKm() {
        return startKm;
    }

    public String getStartLbsLocation() {
        return (Config.isNotNull(startLbsLocation)) ? startLbsLocation : "";
    }

    public String getStartPosTimeStamp() {
        return (Config.isNotNull(startPosTimeStamp)) ? startPosTimeStamp : "";
    }

    public float getStopKm() {
        return stopKm;
    }

    public String getStopLbsLocation() {
        return (Config.isNotNull(stopLbsLocation)) ? stopLbsLocation : "";
    }

    public String getStopPosTimeStamp() {
        return (Config.isNotNull(stopPosTimeStamp)) ? stopPosTimeStamp : "";
    }

    public TripInfo getTripInfo() {
        return tripInfo;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
    }

    /**
     * Stores the value unscaled; only the getter applies the division by 1000.
     */
    public void setDistanceGps(float distanceGps) {
        this.distanceGps = distanceGps;
    }

    public void setDistanceTako(float distanceTako) {
        this.distanceTako = distanceTako;
    }


    public void setEventCount(float eventCount) {
        this.eventCount = eventCount;
    }

    public void setLogEvents(List<Object> logEvents) {
        this.logEvents = logEvents;
    }

    public void setRolantiTotal(float rolantiTotal) {
        this.rolantiTotal = rolantiTotal;
    }

    public void setRowNo(float rowNo) {
        this.rowNo = rowNo;
    }

    public void setSpeedAvg(float speedAvg) {
        this.speedAvg = speedAvg;
    }

    public void setSpeedExceedTime(float speedExceedTime) {
        this.speedExceedTime = speedExceedTime;
    }

    public void setSpeedMax(float speedMax) {
        this.speedMax = speedMax;
    }

    public void setStartKm(float startKm) {
        this.startKm = startKm;
    }

    public void setStartLbsLocation(String startLbsLocation) {
        this.startLbsLocation = startLbsLocation;
    }

    public void setStartPosTimeStamp(String startPosTimeStamp) {
        this.startPosTimeStamp = startPosTimeStamp;
    }

    public void setStopKm(float stopKm) {
        this.stopKm = stopKm;
    }

    public void setStopLbsLocation(String stopLbsLocation) {
        this.stopLbsLocation = stopLbsLocation;
    }

    public void setStopPosTimeStamp(String stopPosTimeStamp) {
        this.stopPosTimeStamp = stopPosTimeStamp;
    }

    public void setTripInfo(TripInfo tripInfo) {
        this.tripInfo = tripInfo;
    }
}
