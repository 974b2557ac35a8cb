/*
 * Fetches the notification settings list from notification/list and maps each element of the
 * "notification" array to NotificationSettings with Gson. The resulting list is shared with
 * Config.notificationSettings. The constructor runs call() at once, and only a null response is
 * retried, up to ServiceConfig.call_count attempts.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.NotificationSettings;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchNotificationSettings {
    private List<NotificationSettings> notificationSettingsList = new ArrayList<>();
    private String url = "";
    private Context context;
    private JSONArray notifArray = null;
    private int callCount = 0;

    public FetchNotificationSettings(Context context) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("notification");
            urlBuilder.addPathSegment("list");

            urlBuilder.addQueryParameter("token", ServiceConfig.Token);
            urlBuilder.build();

            this.url = urlBuilder.toString();
            call();
        }
    }

    private void call() {

        if (callCount >= ServiceConfig.call_count)
            return;

        callCount++;

        JSONObject jsonObject;
        try {
            this.callCount = callCount;
            jsonObject = new CallService(this.context).getService(null, "GET", this.url);

            // Only a null response is retried; a response without a "notification" array ends the
            // fetch, leaving the list empty and Config.notificationSettings unchanged.
            if (jsonObject == null) {

                call();

                return;
            }

            if (jsonObject.has("notification") && jsonObject.getJSONArray("notification") != null) {
                this.notifArray = jsonObject.getJSONArray("notification");
                createNotifList();
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    private void createNotifList() {
        // The field list is filled at most once per instance, because call() stops after the first
        // non-null response.
        for (int i = 0; i < notifArray.length(); i++) {
            JSONObject data = this.notifArray.optJSONObject(i);
            String tripStr = data.toString();
            Gson gson = new Gson();
            NotificationSettings o = gson.fromJson(tripStr, NotificationSettings.class);
            notificationSettingsList.add(o);
        }

        //assignment created list to Config variable
        Config.notificationSettings = notificationSettingsList;
    }

    /**
     * Returns an empty list when nothing was received, never null, since the field is set once at
     * creation and not reassigned.
     */
    public List<NotificationSettings> getNotificationSettingsList() {
        return notificationSettingsList;
    }


}
