/*
 * Fetches trip data for the mobile in Config.selectedMobileTrip over a date range during
 * construction and builds a Trip carrying the per-trip list and two aggregates.
 * getMobileTripsBetweenInterval issues the GET, retrying while CallService returns null up to
 * ServiceConfig.call_count attempts. It maps the whole response onto Trip, then rebuilds dataTrip
 * from the JSON array through createTripList. createTripList accumulates rolantiTotal and speedMax
 * as it goes, and these then replace the values Gson set on Trip.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Trip;
import com.obvatra.vts.infomobil.model.TripData;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTrips {

    private Context context;
    /**
     * url is static, so every FetchTrips instance shares it and each new construction replaces it.
     */
    private static String url;
    private JSONArray tripArray;
    private List<TripData> tripList;
    private Trip trip;
    private int callCount;
    private float rolantiTotal = 0;
    private float speedMax = 0;

    public FetchTrips(Context context, String startDate, String endDate) {
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;

        // Created only past the early return, where it is first needed; getTrip returns trip,
        // which is null on that path.
        tripList = new ArrayList<TripData>();

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("intervaldata");
        urlBuilder.addPathSegment("trips");
        urlBuilder.addPathSegment(String.valueOf(Config.selectedMobileTrip.getMobile()));
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);
        urlBuilder.addQueryParameter("startTime", startDate + " 00:00:00");
        urlBuilder.addQueryParameter("endTime", endDate + " 00:00:00");
        urlBuilder.addQueryParameter("queryMode", "1");

        urlBuilder.build();
        url = urlBuilder.toString();

        getMobileTripsBetweenInterval();
    }

    /**
     * Sums rolantiTotal and keeps the largest speedMax across object elements. For example, trips
     * with 5 and 7.5 and with speeds 80 and 95 give 12.5 and 95. speedMax starts at 0.
     */
    private void createTripList() {
        for (int i = 0; i < tripArray.length(); i++) {

            JSONObject object = tripArray.optJSONObject(i);
            if (object != null) {
                String jsonString = object.toString();

                TripData trip = new Gson().fromJson(jsonString, TripData.class);
                rolantiTotal += trip.getRolantiTotal();
                if (trip.getSpeedMax() > speedMax) {
                    speedMax = trip.getSpeedMax();
                }
                tripList.add(trip);
            }
        }
    }

    private void getMobileTripsBetweenInterval() {
        if (callCount >= ServiceConfig.call_count) {
            return;
        }
        try {
            callCount++;

            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                getMobileTripsBetweenInterval();
            } else {

                String jsonString = result.toString();

                // Gson fills Trip's other fields from the top-level keys; dataTrip and both
                // aggregates are then set from the parsed list.
                trip = new Gson().fromJson(jsonString, Trip.class);

                if (result.has("dataTrip")) {
                    if (result.getJSONArray("dataTrip") != null) {
                        tripArray = result.getJSONArray("dataTrip");
                        createTripList();

                        // Only reached when dataTrip is present; otherwise Trip keeps whatever
                        // Gson mapped.
                        trip.setDataTrip(tripList);
                        trip.setRolantiTotal(rolantiTotal);
                        trip.setSpeedMax(speedMax);
                    }
                }
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public Trip getTrip() {
        return trip;
    }
}
