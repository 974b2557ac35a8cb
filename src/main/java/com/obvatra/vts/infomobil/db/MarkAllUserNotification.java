/*
 * Sends a PUT to the markallusernotification endpoint for a date range, from midnight of startDate
 * through 23:59:59 of endDate. The constructor builds only the URL; the caller then runs call,
 * which returns true only when the response has status 0.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkAllUserNotification {

    private Context context;
    private String url;

    private int callCount;

    /**
     * Unlike the fetch classes, the constructor only builds the URL; the request is sent when the
     * caller invokes call.
     */
    public MarkAllUserNotification(Context context, String startDate, String endDate) {
        this.context = context;

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("usernotification");
        urlBuilder.addPathSegment("markallusernotification");
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);
        urlBuilder.addQueryParameter("startDate", startDate + " 00:00:00");
        urlBuilder.addQueryParameter("endDate", endDate + " 23:59:59");

        urlBuilder.build();
        this.url = urlBuilder.toString();
    }

    /**
     * The on/off and background checks run on each call, not at construction. callCount persists
     * across calls on one instance, so once call_count attempts are used up, later calls return
     * false without sending a request.
     */
    public boolean call() {
        if (!ServiceConfig.call_service || Config.appBackground) {
            return false;
        }

        if (callCount >= ServiceConfig.call_count) {
            return false;
        }

        callCount++;
        try {
            JSONObject postParams = new JSONObject();
            JSONObject result = new CallService(context).getService(postParams, "PUT", url);

            if (result == null) {
                // A null result uses an attempt, and the retried attempt's outcome becomes the
                // return value.
                return call();
            } else {
                // A missing status or any non-zero value counts as failure; a status that is not a
                // number throws, and the catch then makes the method return false.
                return result.has("status") && result.getInt("status") == 0;
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
        return false;
    }
}
