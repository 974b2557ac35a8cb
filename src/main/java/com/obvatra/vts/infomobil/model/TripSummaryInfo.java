/*
 * Holds summary figures: distance, driveTime, waitTime, duration, rolantiTotal, average and
 * maximum speed, and speedExceedTime. Each is a float that starts at 0 and is only stored and
 * returned. Nothing here computes one field from another; for example, duration is not derived
 * from driveTime plus waitTime, so callers must supply each value and keep them consistent.
 */
package com.obvatra.vts.infomobil.model;

public class TripSummaryInfo {

    /**
     * Read back in whatever unit the caller stored, since no scaling is applied on read, unlike
     * TripData.getDistanceGps.
     */
    private float distance = 0;
    private float driveTime = 0;
    private float duration = 0;
    private float rolantiTotal = 0;
    private float speedAvg = 0;
    private float speedExceedTime = 0;
    private float speedMax = 0;
    private float waitTime = 0;

    public float getDistance() {
        return distance;
    }

    public float getDriveTime() {
        return driveTime;
    }

    public float getDuration() {
        return duration;
    }

    public float getRolantiTotal() {
        return rolantiTotal;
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

    public float getWaitTime() {
        return waitTime;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDriveTime(float driveTime) {
        this.driveTime = driveTime;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setRolantiTotal(float rolantiTotal) {
        this.rolantiTotal = rolantiTotal;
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

    public void setWaitTime(float waitTime) {
        this.waitTime = waitTime;
    }
}
