/*
 * Builds a light-positions request for one mobile over a time window and runs it during
 * construction, producing either a list of positions or a single line, depending on lineMode. The
 * constructor assembles the URL and then calls one of the two fetch methods. Each fetch method
 * issues a GET through CallService and calls itself again while the result is null, stopping once
 * callCount reaches ServiceConfig.call_count. Callers read the outcome afterwards through
 * getPositionList or getLine. getLine stays null unless lineMode was non-zero and the response
 * held a dataLightPosition object.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Line;
import com.obvatra.vts.infomobil.model.Position;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchPositions {

    private Context context;
    private String url;
    private JSONArray positionArray;
    private List<Position> positionList;
    private int callCount;
    private JSONObject lineObject;
    private Line line;

    /**
     * The defaults are set before the early return, so a skipped fetch (calls switched off, or the
     * app in the background) still leaves an empty list and an empty url.
     */
    public FetchPositions(Context context, long mobileId, String startTime, String endTime, int lineMode) {
        url = "";
        positionArray = null;
        positionList = new ArrayList<Position>();
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("lightpositions");
        urlBuilder.addPathSegment(String.valueOf(mobileId));
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);
        urlBuilder.addQueryParameter("startTime", startTime);
        urlBuilder.addQueryParameter("endTime", endTime);
        urlBuilder.addQueryParameter("queryMode", "0");
        urlBuilder.addQueryParameter("lineMode", String.valueOf(lineMode));

        // The built HttpUrl is discarded. url comes from the builder's toString, which renders the
        // same address with its encoded query parameters.
        urlBuilder.build();
        url = urlBuilder.toString();

        // lineMode 0 reads dataLightPosition as an array of positions; any other value reads it as
        // an object holding a line.
        if (lineMode == 0) {
            getLightPositionsBetweenInterval();
        } else {
            getLightLineBetweenInterval();
        }

    }

    /**
     * Maps each array element to a Position by turning it back into JSON text for Gson, appending
     * in array order to the list that getPositionList returns.
     */
    private void createPositionList() {
        for (int i = 0; i < positionArray.length(); i++) {
            JSONObject object = positionArray.optJSONObject(i);
            String jsonString = object.toString();
            Position position = new Gson().fromJson(jsonString, Position.class);
            positionList.add(position);
        }
    }

    private void getLightLineBetweenInterval() {
        if (callCount >= ServiceConfig.call_count) {
            return;
        }
        try {
            callCount++;
            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            // A null result counts as one used attempt and triggers another. The callCount check
            // above bounds the recursion, so with call_count 3 at most three requests are made.
            if (result == null) {
                getLightLineBetweenInterval();
            } else {

                if (result.has("dataLightPosition")) {
                    if (result.get("dataLightPosition") != null) {
                        lineObject = result.getJSONObject("dataLightPosition");

                        // A Line is created whenever dataLightPosition is present, even if it has
                        // no "line" key, so getLine can return a Line with no line value set.
                        line = new Line();

                        if (lineObject.has("line")) {
                            if (lineObject.getString("line") != null) {
                                line.setLine(lineObject.getString("line"));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A response of an unexpected shape ends the fetch here without another attempt,
            // leaving line as it was.
            FSLog.setLog(e.getMessage());
        }
    }

    private void getLightPositionsBetweenInterval() {
        if (callCount >= ServiceConfig.call_count) {
            return;
        }
        try {

            JSONObject postParams = new JSONObject();
            callCount++;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                getLightPositionsBetweenInterval();
            } else {

                if (result.has("dataLightPosition")) {
                    if (result.get("dataLightPosition") != null) {
                        // getJSONArray throws when the value is not an array; the catch below then
                        // leaves positionList empty.
                        positionArray = result.getJSONArray("dataLightPosition");
                        createPositionList();
                    }
                }
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public Line getLine() {
        return line;
    }

    /**
     * Returns the live list the fetch filled, not a copy.
     */
    public List<Position> getPositionList() {
        return positionList;
    }
}
