// Stand-in for com.google.firebase:firebase-messaging (not available here): a push message with
// its data and optional notification part, with only the members the app uses, and the builder
// of the real API for making a data message, which here can also add the notification part (title
// and body) that the push host adds to a notification message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String color;

        Notification(String title, String body, String color) {
            this.title = title;
            this.body = body;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getColor() {
            return color;
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private Notification notification;

        /**
         * Ignores the recipient; the real builder keeps it for getTo.
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body, null);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), notification);
        }
    }
}
