/*
 * Firebase push entry point. Each incoming message is parsed into a map by MessageParser, and its
 * title, body and data entries are copied into Intent extras. The Intent is then handed straight
 * to GoatFirebasePushReceiver.onReceive, which decides whether and how to show the message.
 * Refreshed tokens are forwarded to PushTokenManager.
 */
package com.velsavik.sdk.google;

import android.content.Intent;

import com.velsavik.sdk.message.MessageParser;
import com.velsavik.sdk.log.Logger;
import com.velsavik.sdk.internal.PushTokenManager;
import com.velsavik.sdk.notification.google.utils.GoatFirebasePushReceiver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase notification receive class.
 */
public class GoatFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Receive the notification message.
     * @param remoteMessage the message body
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.info("GoatFireBaseMessagingService onMessageReceived  "
                + (remoteMessage.getData() == null ? "" : remoteMessage.getData().toString()));

        // Missing keys leave title and content as empty strings and data as null, so the receiver
        // gets empty extras rather than absent ones.
        Map<String, Object> map = new MessageParser().parse(remoteMessage);
        String title = "";
        String content = "";
        Map<String, String> data = null;
        if (map.containsKey("title")) {
            title = map.get("title").toString();
        }
        if (map.containsKey("body")) {
            content = map.get("body").toString();
        }
        if (map.containsKey("data")) {
            data = (HashMap<String, String>) map.get("data");
        }
        Intent intent = new Intent();
        intent.putExtra("goat_firebase_message_title", title);
        intent.putExtra("goat_firebase_message_body", content);
        // The data map travels as a Serializable extra under the key the receiver reads back with
        // getSerializableExtra.
        intent.putExtra("goat_firebase_message_data", (HashMap<String, String>) data);
        // The intent is never broadcast; it only carries the values into a direct static call on
        // this thread.
        GoatFirebasePushReceiver.onReceive(this, intent);
    }

    /**
     * 在这里处理token刷新后的请求
     *
     * @param token 最新的Firebase token
     */
    @Override
    public void onNewToken(String token) {
        Logger.debug("FireBaseMessagingService Refreshed token: " + token);
        // Only the new token is supplied; the first argument is passed as null.
        PushTokenManager.getInstance().updatePushToken(null, token);
    }

}
