/*
 * Groups a day label with that day's TripData list and an overall Trip. Only getDay falls back to
 * ""; tripDataList and trip start null and are returned as stored.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.util.List;

public class TripDay {

    private String day = "";
    private List<TripData> tripDataList;
    private Trip trip;

    public String getDay() {
        return (Config.isNotNull(day)) ? day : "";
    }

    public Trip getTrip() {
        return trip;
    }

    public List<TripData> getTripDataList() {
        return tripDataList;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public void setTripDataList(List<TripData> tripDataList) {
        this.tripDataList = tripDataList;
    }

}
