/* Stand-in for Huawei Mobile Services push (com.huawei.hms.push.RemoteMessage), which no reachable
 * registry serves: a push message with its data (a string, as HMS gives it) and an optional
 * notification part. Built with the Builder; setNotification is the stand-in's own way to give
 * the notification part, which the real service fills from the push it receives. */
package com.huawei.hms.push;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String to;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String to, Map<String, String> data, Notification notification) {
        this.to = to;
        this.data = data;
        this.notification = notification;
    }

    public String getTo() {
        return to;
    }

    /** The data payload as a JSON string; empty when there is none. */
    public String getData() {
        return data.isEmpty() ? "" : new JSONObject(data).toString();
    }

    public Map<String, String> getDataOfMap() {
        return new HashMap<>(data);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, new HashMap<>(data), notification);
        }
    }
}
