package com.velsavik.sdk.notification.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.log.Logger;
import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;

import java.util.ArrayList;

/**
 * Receives the delete (GoatPushReceiverKey 5) and click (6) broadcasts of the SDK's notifications,
 * sent by NotificationUtil and GoatMessageDispatcherHelper.
 */
public class GoatPushReceiver extends BroadcastReceiver {

    private static final String TAG = "GoatPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int key = intent.getIntExtra("GoatPushReceiverKey", 0);
        Logger.info(TAG, "onReceive GoatPushReceiverKey : " + key);
        if (key == 5) {
            // The notification was cleared, and the messages it listed with it.
            NotificationUtil.clearNotificationMessages();
        } else if (key == 6) {
            // The latest saved message is the one clicked; only a launch from a notification
            // (GoatMessageDispatcherHelper) saves one with goat_click_open_url.
            ArrayList<NotificationMessage> messages = NotificationUtil.getNotificationMessages();
            String url = messages.isEmpty() ? null : messages.get(messages.size() - 1).getClickOpenUrl();
            // A clicked notification is cancelled (auto-cancel) without a delete broadcast.
            NotificationUtil.clearNotificationMessages();
            if (!TextUtils.isEmpty(url)) {
                NotificationUtil.openBrowser(context, url);
            } else {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            }
        }
    }
}
