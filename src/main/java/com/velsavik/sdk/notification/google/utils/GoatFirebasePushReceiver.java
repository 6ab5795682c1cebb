/*
 * Decides what happens to a Firebase message carried in the Intent that
 * GoatFirebaseMessagingService builds. An app-configured MessageDispatcher, when one can be
 * instantiated, sees every message first and can consume it by returning true. Otherwise a
 * non-empty goat_not_show_message data value routes the message to the dispatcher's
 * onNotShowMessage, and any other message is posted through NotificationUtil.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.log.Logger;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebasePushReceiver {

    private static final String TAG = "GoatFirebasePushReceiver";
    public static void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "onMessageReceived");
        String mMessageBody;
        String mTitle;
        Map<String, String> mData;
        mMessageBody = intent.getStringExtra("goat_firebase_message_body");
        mTitle = intent.getStringExtra("goat_firebase_message_title");
        mData = (HashMap<String, String>) intent.getSerializableExtra("goat_firebase_message_data");
        Logger.debug(TAG, "Notification Message Body: " + mMessageBody);
        Logger.debug(TAG, "Notification Message data: " + mData);
        Logger.debug(TAG, "Notification Message title: " + mTitle);
        // A fresh dispatcher is created by reflection for each message, so its instance fields
        // keep nothing between messages.
        MessageDispatcher messageDispatcher = GoatMessageDispatcherHelper.instanceMessageDispatcher(context);
        if (messageDispatcher != null) {
            boolean filterFlag = messageDispatcher.onMessage(context, mMessageBody, mData);
            //back if filter message
            if (filterFlag) {
                return;
            }
        }
        // Reached only when no dispatcher consumed the message; with no dispatcher, a
        // goat_not_show_message message is dropped silently.
        if (mData != null && !TextUtils.isEmpty(mData.get("goat_not_show_message"))) {
            //当消息内容中有 goat_not_show_message 表示不显示消息
            if (messageDispatcher != null) {
                messageDispatcher.onNotShowMessage(context, mMessageBody, mData);
            }
        } else {
            // An empty title is replaced with the app's name.
            if (!TextUtils.isEmpty(mTitle)) {
                Logger.info(TAG, "推送标题 : " + mTitle);
            } else {
                mTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                Logger.info(TAG, "推送标题为空,使用应用名作为标题 : " + mTitle);
            }
            // The body is passed through as read, even if the intent lacked it.
            NotificationUtil.pushNotification(context, mTitle, mMessageBody);
        }
    }
}
