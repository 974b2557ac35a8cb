/*
 * Fetches the trip summary for one mobile on one date and maps the whole response onto
 * TripSummaryInfo. Construction builds a tripsummaryinfo URL with date and mobile as query
 * parameters and then runs call. call retries while CallService returns null, up to
 * ServiceConfig.call_count attempts. getTripSummaryInfo returns null when calls are off, the app
 * is in the background, or no attempt returned a result.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.TripSummaryInfo;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchTripSummaryInfo {

    private Context context;
    private String url;
    private TripSummaryInfo tripSummaryInfo;

    private int callCount;

    public FetchTripSummaryInfo(Context context, String date, String mobile) {
        url = "";
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("tripsummaryinfo");
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);
        // date and mobile go into the query as the caller's strings, unchanged apart from URL
        // encoding.
        urlBuilder.addQueryParameter("date", date);
        urlBuilder.addQueryParameter("mobile", mobile);

        urlBuilder.build();
        url = urlBuilder.toString();

        call();

    }


    private void call() {
        if (callCount >= ServiceConfig.call_count) {
            return;
        }

        try {
            callCount++;

            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                call();
            } else {

                String jsonString = result.toString();

                // Top-level keys map straight onto TripSummaryInfo; a JSON error in CallService is
                // logged below and leaves the field null.
                tripSummaryInfo = new Gson().fromJson(jsonString, TripSummaryInfo.class);
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public TripSummaryInfo getTripSummaryInfo() {
        return tripSummaryInfo;
    }
}
