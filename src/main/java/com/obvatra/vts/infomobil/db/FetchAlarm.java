/*
 * Fetches alarms for a mobile on construction with a GET to the alarm endpoint, filtered by query
 * mode, active flag and alarm type. Only the first entry of the reply's alarm array is kept,
 * converted to Alarm with Gson. getAlarm returns null when the service is off or the app is
 * backgrounded, when there is no reply, and when the array is missing, empty or starts with a
 * non-object.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Alarm;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAlarm {

    private Context context;
    private String url;
    private JSONArray alarmArray;
    private JSONObject alarmObject;
    private Alarm alarm;

    public FetchAlarm(Context context, String queryMode, String activeFlag, String mobile, String alarmType) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            this.url = ServiceConfig.serviceURL;

            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            urlBuilder.addPathSegment("alarm");
            urlBuilder.addQueryParameter("token", ServiceConfig.Token);
            urlBuilder.addQueryParameter("queryMode", queryMode);
            urlBuilder.addQueryParameter("activeFlag", activeFlag);
            urlBuilder.addQueryParameter("alarmType", alarmType);
            urlBuilder.addQueryParameter("mobile", mobile);
            urlBuilder.build();
            url = urlBuilder.toString();

            call();
        }
    }

    private void call() {
        try {
            JSONObject jsonRoot;
            jsonRoot = new CallService(context).getService(null, "GET", url);

            if (jsonRoot == null)
                return;

            // A value under alarm that is not an array makes getJSONArray throw, which is logged
            // below and leaves alarm null.
            if (jsonRoot.has("alarm") && jsonRoot.getJSONArray("alarm") != null) {
                alarmArray = jsonRoot.getJSONArray("alarm");
            }

            if (alarmArray == null) {
                return;
            }
            // optJSONObject yields null for an empty array instead of throwing, so an empty list
            // ends here without an alarm.
            alarmObject = alarmArray.optJSONObject(0);

            if (alarmObject == null) {
                return;
            }

            String jsonstring = alarmObject.toString();
            Gson gson = new Gson();
            alarm = gson.fromJson(jsonstring, Alarm.class);
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    public Alarm getAlarm() {
        return alarm;
    }
}
