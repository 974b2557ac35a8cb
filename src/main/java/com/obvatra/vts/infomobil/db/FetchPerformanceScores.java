/*
 * Fetches the drive performance of the mobile in Config.selectedMobilePerformance for a date range
 * from driveperformance and keeps the first record as a DrivePerformance with its events.
 * getDrivePerfomance retries only null responses. setDrivePerformance then maps the first element
 * of the "drivePerformance" array, and setEvents parses that element's "events" array through
 * createEventList. The event list is shared with Config.selectedPerforamnceEventList and is
 * published there even before any events are parsed. Config.selectedMobilePerformance must be set
 * before construction.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.DrivePerformance;
import com.obvatra.vts.infomobil.model.PerformanceEvent;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPerformanceScores {
    private List<PerformanceEvent> eventList = new ArrayList<>();
    private String url = "";
    private JSONArray eventArray;
    private Context context;
    private DrivePerformance drivePerfomance = null;
    private int callCount = 0;
    private JSONArray drivePerformanceArray;
    /**
     * First element of the drivePerformance array; setEvents reads its "events" array, so
     * setDrivePerformance must run first.
     */
    private JSONObject drivePerformanceObject;

    public FetchPerformanceScores(Context context, String startDate, String endDate) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("driveperformance");

            urlBuilder.addQueryParameter("token", ServiceConfig.Token);
            urlBuilder.addQueryParameter("mobileId", String.valueOf(Config.selectedMobilePerformance.getMobile()));

            urlBuilder.addQueryParameter("startTime", startDate + " 00:00:00");
            urlBuilder.addQueryParameter("endTime", endDate + " 23:59:59");

            urlBuilder.build();

            this.url = urlBuilder.toString();

            getDrivePerfomance();
        }
    }

    private void createEventList() {
        for (int i = 0; i < this.eventArray.length(); i++) {
            JSONObject data = this.eventArray.optJSONObject(i);
            if (data != null) {
                Gson gson = new Gson();
                PerformanceEvent o = gson.fromJson(data.toString(), PerformanceEvent.class);
                this.eventList.add(o);
            }
        }

        // Attaching and publishing the same list object again keeps both references pointing at
        // the list now filled with events.
        if (this.drivePerfomance != null)
            this.drivePerfomance.setEvents(eventList);

        Config.selectedPerforamnceEventList = eventList;
    }

    private String dayStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }


    private void getDrivePerfomance() {

        if (callCount >= ServiceConfig.call_count)
            return;

        callCount++;
        JSONObject jsonObject = null;

        try {
            this.callCount = callCount;

            jsonObject = new CallService(this.context).getService(null, "GET", this.url);

            if (jsonObject == null) {

                getDrivePerfomance();

                return;
            }

            if (jsonObject.has("drivePerformance") && jsonObject.getJSONArray("drivePerformance") != null) {
                this.drivePerformanceArray = jsonObject.getJSONArray("drivePerformance");
            }
            // The array is set only when the response has a "drivePerformance" key; otherwise the
            // fetch ends here with drivePerfomance still null.
            if(this.drivePerformanceArray == null)
                return;
            setDrivePerformance();

            // An empty array makes optJSONObject(0) return null, so no DrivePerformance is created
            // and events are not parsed.
            if(this.drivePerfomance ==null)
                return;

            setEvents();

        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    private void setEvents() {
        try {
            if (this.drivePerformanceObject.has("events") && this.drivePerformanceObject.getJSONArray("events") != null) {
                this.eventArray = this.drivePerformanceObject.getJSONArray("events");

                createEventList();
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    /**
     * Depends on drivePerformanceArray already being set by getDrivePerfomance; any elements after
     * the first are ignored.
     */
    public void setDrivePerformance() {

        this.drivePerformanceObject = this.drivePerformanceArray.optJSONObject(0);

        if (this.drivePerformanceObject != null) {
            String strScoreTotal = this.drivePerformanceObject.toString();
            Gson gson = new Gson();
            this.drivePerfomance = gson.fromJson(strScoreTotal, DrivePerformance.class);
        }

        if (this.drivePerfomance != null)
            this.drivePerfomance.setEvents(eventList);

        // At this point eventList is still empty, so a record without events leaves an empty list
        // in Config rather than a list from an earlier fetch.
        Config.selectedPerforamnceEventList = eventList;
    }

    /**
     * Null until a response with at least one drivePerformance element has been parsed.
     */
    public DrivePerformance getDrivePerformance() {
        return drivePerfomance;
    }
}
