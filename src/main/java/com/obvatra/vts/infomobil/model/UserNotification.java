/*
 * Top of a two-level notification tree: a date label plus a list of UserNotificationDay, each of
 * which holds its own Notification list. The list starts empty, and getUserNotificationDayList
 * returns that same list, so callers can add to it directly.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class UserNotification {
    private String date = "";
    List<UserNotificationDay> userNotificationDayList = new ArrayList<>();

    public String getDate() {
        return (Config.isNotNull(date)) ? date : "";
    }

    public List<UserNotificationDay> getUserNotificationDayList() {
        return userNotificationDayList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserNotificationDayList(List<UserNotificationDay> userNotificationDayList) {
        this.userNotificationDayList = userNotificationDayList;
    }
}
