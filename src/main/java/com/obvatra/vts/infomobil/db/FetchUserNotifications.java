/*
 * Fetches a user's notifications over a date range, grouped by day, and builds a UserNotification
 * whose days each carry a Notification list. During construction, getMobileTripsBetweenInterval
 * issues the GET, retrying while CallService returns null up to ServiceConfig.call_count attempts.
 * It maps the whole response onto UserNotification and then parses the
 * getUserNotificationBetweenInterval array day by day, with setNotificationList filling each day.
 * The resulting day list is set on the UserNotification and published to
 * Config.userNotificationDayList. When calls are off or the app is in the background, the list is
 * empty and the UserNotification is null.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Notification;
import com.obvatra.vts.infomobil.model.UserNotification;
import com.obvatra.vts.infomobil.model.UserNotificationDay;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUserNotifications {

    private Context context;
    /**
     * Static, so the URL is shared by all instances and replaced by each new construction.
     */
    private static String url;
    private List<UserNotificationDay> userNotificationDayList;
    private UserNotification userNotification;
    private JSONArray userNotificationDayArray;

    private int callCount;

    public FetchUserNotifications(Context context, String startDate, String endDate) {
        userNotificationDayList = new ArrayList<UserNotificationDay>();
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("usernotification");
        urlBuilder.addPathSegment("getusernotificationbyinterval");
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);
        urlBuilder.addQueryParameter("startTime", startDate + " 00:00:00");
        // The end bound is 23:59:59 of endDate, so the last day is covered in full.
        urlBuilder.addQueryParameter("endTime", endDate + " 23:59:59");
        urlBuilder.addQueryParameter("alarmStatus", "1");
        urlBuilder.addQueryParameter("queryMode", "-1");

        urlBuilder.build();
        url = urlBuilder.toString();

        getMobileTripsBetweenInterval();
    }

    /**
     * Fills the field list, which getUserNotificationsDayList returns; the same list also
     * reaches userNotification and Config.
     */
    private void createUserNotificationDayList(JSONArray userNotificationDayArray) {

        // Replaces the list from the constructor, so the getter returns only the days from this
        // response.
        this.userNotificationDayList = new ArrayList<UserNotificationDay>();

        // The loop bound reads the field and the elements come from the parameter; the only caller
        // passes the same array for both.
        for (int i = 0; i < this.userNotificationDayArray.length(); i++) {

            JSONObject userNotificationDayObject = userNotificationDayArray.optJSONObject(i);

            String jsonString = userNotificationDayObject.toString();
            UserNotificationDay userNotificationDay = new Gson().fromJson(jsonString, UserNotificationDay.class);

            try {
                if (userNotificationDayObject.has("userNotification")) {
                    if (userNotificationDayObject.getJSONArray("userNotification") != null) {
                        userNotificationDay = setNotificationList(userNotificationDay, userNotificationDayObject.getJSONArray("userNotification"));
                    }
                }
                // A day is added even without a userNotification key, keeping what Gson mapped. A
                // JSON error drops only that day.
                userNotificationDayList.add(userNotificationDay);
            } catch (JSONException e) {
                FSLog.setLog(e.getMessage());
            }
        }

        // userNotification was set by the caller just before this method runs, which is what lets
        // the list be attached here.
        userNotification.setUserNotificationDayList(userNotificationDayList);
        Config.userNotificationDayList = userNotificationDayList;
    }

    private void getMobileTripsBetweenInterval() {
        if (callCount >= ServiceConfig.call_count) {
            return;
        }

        callCount++;

        try {
            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                // A null result uses an attempt and retries; the callCount check bounds the
                // recursion.
                getMobileTripsBetweenInterval();
            } else {

                String jsonString = result.toString();

                userNotification = new Gson().fromJson(jsonString, UserNotification.class);

                if (result.has("getUserNotificationBetweenInterval")) {
                    if (result.getJSONArray("getUserNotificationBetweenInterval") != null) {
                        userNotificationDayArray = result.getJSONArray("getUserNotificationBetweenInterval");
                        createUserNotificationDayList(userNotificationDayArray);
                    }
                }
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }

    }

    /**
     * Builds the list and sets it on the day only when every element is an object. At the first
     * non-object element it returns without calling setNotificationList, so three entries with a
     * null second entry attach none of them.
     */
    private UserNotificationDay setNotificationList(UserNotificationDay userNotificationDay, JSONArray notificationArray) {

        List<Notification> notificationList = new ArrayList<Notification>();

        for (int i = 0; i < notificationArray.length(); i++) {
            JSONObject object = notificationArray.optJSONObject(i);
            if (object != null) {
                String jsonString = object.toString();

                Notification notification = new Gson().fromJson(jsonString, Notification.class);

                notificationList.add(notification);
            } else {
                return userNotificationDay;
            }

        }

        userNotificationDay.setNotificationList(notificationList);

        return userNotificationDay;
    }

    public List<UserNotificationDay> getUserNotificationsDayList() {
        return userNotificationDayList;
    }

    public UserNotification getUserNotification() {
        return userNotification;
    }
}
