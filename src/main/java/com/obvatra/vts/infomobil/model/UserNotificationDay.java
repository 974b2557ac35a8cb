/*
 * Lower level of the notification tree: one date label and the Notification entries under it.
 * getDate falls back to "" via Config.isNotNull. The list starts empty and is returned as is, and
 * setNotificationList replaces it with whatever reference is passed.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationDay {
    private String date = "";
    List<Notification> notificationList = new ArrayList<>();

    public String getDate() {
        return (Config.isNotNull(date)) ? date : "";
    }

    public List<Notification> getNotificationList() {
        return notificationList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }
}
