package com.obvatra.vts.infomobil.model;

/**
 * One entry of the notification settings list (Gson-filled); status "1" means the notification is
 * on, and the key is sent back when it is switched.
 */
public class NotificationSettings {
    private String key;
    private String description;
    private String status;

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }
}
