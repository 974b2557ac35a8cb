/*
 * Requests the lightevents service with itemNumber 2 and maps each element of the "getEvent" array
 * to an Event with Gson. The resulting list is kept in this object and also stored in
 * Config.events. The constructor runs the whole fetch at once through getEvents, which retries
 * only when the response is null, up to ServiceConfig.call_count attempts.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Event;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchEvents {
    /**
     * Stays null until a response with a "getEvent" array has been parsed, so getEventList can
     * return null.
     */
    private List<Event> eventList;
    private int callCount = 0;
    private String url = "";
    private JSONArray eventArray;
    private Context context;

    public FetchEvents(Context context) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            this.url = ServiceConfig.serviceURL;

            getEvents();
        }
    }

    private List<Event> createEventList(JSONArray eventArray) {
        List<Event> eventList = new ArrayList<Event>();
        for (int i = 0; i < eventArray.length(); i++) {
            JSONObject data = eventArray.optJSONObject(i);
            Gson gson = new Gson();
            Event o = gson.fromJson(data.toString(), Event.class);
            eventList.add(o);
        }

        // Config.events receives the same list instance that is returned and then kept in
        // eventList.
        Config.events = eventList;
        return eventList;
    }

    private void getEvents() {
        if (callCount >= ServiceConfig.call_count)
            return;

        callCount++;

        JSONObject jsonObject = null;
        try {
            this.callCount = callCount;

            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("lightevents");

            urlBuilder.addQueryParameter("token", ServiceConfig.Token);
            urlBuilder.addQueryParameter("itemNumber", "2");
            urlBuilder.build();

            this.url = urlBuilder.toString();
            jsonObject = new CallService(context).getService(null, "GET", url);

            // A null response is retried, but a response that lacks "getEvent" ends the fetch
            // without another attempt and leaves eventList and Config.events unchanged.
            if (jsonObject != null) {
                if (!jsonObject.has("getEvent") || jsonObject.getJSONArray("getEvent") == null)
                    return;
            } else {
                getEvents();
                return;
            }

            eventArray = jsonObject.getJSONArray("getEvent");

            eventList = createEventList(eventArray);
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
            return;
        }
    }

    public List<Event> getEventList() {
        return eventList;
    }
}
