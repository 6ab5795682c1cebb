// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received push with an optional notification part
// (title, body) and a data map. Tests build one with the public constructor.
package com.google.firebase.messaging;

import android.util.ArrayMap;

import java.util.Map;

public final class RemoteMessage {

    private final Notification notification;
    private final Map<String, String> data;

    /** A message with no title and no body is a data-only message (getNotification() is null). */
    public RemoteMessage(String title, String body, Map<String, String> data) {
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
        this.data = new ArrayMap<>();
        if (data != null) {
            this.data.putAll(data);
        }
    }

    /** The data payload, as an ArrayMap as on a device; empty when the message has none. */
    public Map<String, String> getData() {
        return data;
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
}
