package com.velsavik.sdk.message;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a Firebase message into a map: "title" and "body" from its notification part (each only
 * when present) and "data", a HashMap copy of its data payload.
 */
public class MessageParser {

    public Map<String, Object> parse(RemoteMessage remoteMessage) {
        Map<String, Object> map = new HashMap<>();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            if (notification.getTitle() != null) {
                map.put("title", notification.getTitle());
            }
            if (notification.getBody() != null) {
                map.put("body", notification.getBody());
            }
        }
        if (remoteMessage.getData() != null) {
            map.put("data", new HashMap<String, String>(remoteMessage.getData()));
        }
        return map;
    }
}
