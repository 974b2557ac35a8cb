/*
 * Holds one trip's segment list together with aggregate figures: rolantiTotal, maximum speed,
 * total distance, total time and average speed. The totals are plain stored values set by callers,
 * and nothing here derives them from the segment list. They stay at 0 until set, and whoever fills
 * dataTrip must keep them consistent with it.
 */
package com.obvatra.vts.infomobil.model;

import java.util.ArrayList;
import java.util.List;

public class Trip {

    /**
     * Package-private and starts as an empty mutable list; getDataTrip hands out this same list,
     * so adding to it changes the trip, while setDataTrip swaps in whatever list reference it is
     * given.
     */
    List<TripData> dataTrip = new ArrayList<>();
    private float rolantiTotal = 0;
    private float speedMax = 0;
    private float distanceTotal = 0;
    private float timeTotal = 0;
    private float averageSpeed = 0;

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public List<TripData> getDataTrip() {
        return dataTrip;
    }

    public float getDistanceTotal() {
        return distanceTotal;
    }

    public float getRolantiTotal() {
        return rolantiTotal;
    }

    public float getSpeedMax() {
        return speedMax;
    }

    public float getTimeTotal() {
        return timeTotal;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setDataTrip(List<TripData> tripData) {
        this.dataTrip = tripData;
    }

    public void setDistanceTotal(float distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    public void setRolantiTotal(float rolantiTotal) {
        this.rolantiTotal = rolantiTotal;
    }

    public void setSpeedMax(float speedMax) {
        this.speedMax = speedMax;
    }

    public void setTimeTotal(float timeTotal) {
        this.timeTotal = timeTotal;
    }
}
