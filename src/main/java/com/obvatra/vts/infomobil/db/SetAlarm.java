/*
 * Sends an alarm's distance, longitude, latitude, alarm type and mobile, with the session token,
 * as a PUT to the alarm path. The request runs inside the constructor and its reply is discarded,
 * so callers learn nothing about the outcome. A JSON error is only logged. Nothing is sent when
 * service calls are off or the app is in the background.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAlarm {
    private Context context;
    private String url;

    public SetAlarm(
            Context context,
            String distance,
            String longitude,
            String latitude,
            String alarmType,
            String mobile) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder b = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
            b.addPathSegment("alarm");
            b.addQueryParameter("token", ServiceConfig.Token);
            b.addQueryParameter("distance", distance);
            b.addQueryParameter("longitude", longitude);
            b.addQueryParameter("latitude", latitude);
            b.addQueryParameter("alarmType", alarmType);
            b.addQueryParameter("mobile", mobile);
            b.build();
            this.url = b.toString();
            call();
        }
    }

    private void call() {
        try {
            new CallService(context).getService(new JSONObject(), "PUT", url);
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }
}
