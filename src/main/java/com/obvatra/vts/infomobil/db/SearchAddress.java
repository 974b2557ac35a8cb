/*
 * Fetches address suggestions from an external suggestion service, for a keyword and an optional
 * position, and turns each suggestion into an Address through Gson. getAddress builds the request
 * URL, sends it as a GET, retries on a null reply, and passes the suggestions array to
 * createAddressList. The retry counter belongs to the instance and is never reset, so one
 * SearchAddress object makes at most call_count requests over its whole life.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Address;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddress {
    private Context context;
    private String url;
    private JSONArray suggestions;
    private int callCount = 0;

    public SearchAddress(Context context) {
        this.context = context;
    }

    /**
     * Converts each array element to JSON text and back through Gson into an Address, keeping the
     * order. An empty array gives an empty list.
     */
    private List<Address> createAddressList(JSONArray jsonArray) {
        JSONObject jsonObject;
        List<Address> jsonList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObject = jsonArray.optJSONObject(i);
            String jsonString = jsonObject.toString();

            Gson gson = new Gson();
            Address view = gson.fromJson(jsonString, Address.class);

            jsonList.add(view);
        }
        return jsonList;
    }

    public List<Address> getAddress(
            String query,
            String latitude,
            String longitude,
            int cnt) {

        if (ServiceConfig.call_service && !Config.appBackground) {
            if (callCount >= ServiceConfig.call_count)
                return null;

            callCount++;

            HttpUrl httpUrl = null;
            try {
                // The base address can be overridden with the infomobil.suggestURL system
                // property. A fixed services path is appended to it.
                httpUrl = HttpUrl.get(System.getProperty("infomobil.suggestURL", "https://www.locationbox.com.tr") + "/locationbox/services");
            } catch (IllegalArgumentException e) {
                // a malformed address leaves httpUrl null
            }
            HttpUrl.Builder b = httpUrl.newBuilder();
            b.addQueryParameter("Key", ServiceConfig.locationboxKey);
            b.addQueryParameter("Cmd", "GetSuggestions");
            b.addQueryParameter("Typ", "JSON");
            // Count is cnt written as text; for example, 5 becomes "5".
            b.addQueryParameter("Count", String.valueOf(cnt));
            // Latitude, Longitude and Keyword are added only when Config.isNotNull accepts them,
            // so a search can carry just a position or just a keyword.
            if (Config.isNotNull(latitude))
                b.addQueryParameter("Latitude", latitude);
            if (Config.isNotNull(longitude))
                b.addQueryParameter("Longitude", longitude);
            if (Config.isNotNull(query))
                b.addQueryParameter("Keyword", query);
            url = b.toString();

            try {
                JSONObject jsonObject = new CallService(context).getService(null, "GET", url);

                // A null reply repeats the whole search with the same arguments and rebuilds the
                // URL, until callCount reaches call_count.
                if (jsonObject == null)
                    return getAddress(query, latitude, longitude, cnt);

                // A reply without a suggestions field falls through to the final return and yields
                // null, not an empty list. A suggestions value that is not an array throws a
                // JSONException, which is caught and also yields null.
                if (jsonObject.has("suggestions") && jsonObject.getJSONArray("suggestions") != null) {
                    suggestions = jsonObject.getJSONArray("suggestions");
                    return createAddressList(suggestions);
                }

            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
                return null;
            }
        }
        return null;
    }
}
