/*
 * Builds and posts system notifications for push messages and keeps a process-wide list of
 * received messages that drives how each notification is rendered. The three-argument
 * pushNotification resolves the notify id and small icon from manifest meta-data, with fallbacks.
 * The five-argument overload appends the message to the list and picks big-text style for one
 * message or an inbox style listing all stored contents for more. It then attaches delete and
 * click broadcasts, creates a channel on Android O and above, and posts under one id, so each post
 * replaces the previous one.
 */
package com.velsavik.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.velsavik.sdk.log.Logger;

import java.util.ArrayList;

public class NotificationUtil {
    /**
     * Used when the meta-data entry is absent or zero, so a configured id of 0 also ends up as
     * 100.
     */
    public static final int DEFULT_NOTIFY_ID = 100;
    private static final String TAG = "NotificationUtil";
    /**
     * Static and shared by every caller in the process; created lazily and emptied only by
     * clearNotificationMessages, so it grows with every saved message.
     */
    private static ArrayList<NotificationMessage> notificationMessages;

    /**
     * Leaves a null list null; getNotificationMessages creates it on next use.
     */
    public static void clearNotificationMessages() {
        if (notificationMessages != null) {
            notificationMessages.clear();
        }
    }

    public static ArrayList<NotificationMessage> getNotificationMessages() {
        if (notificationMessages == null) {
            notificationMessages = new ArrayList<NotificationMessage>();
        }
        return notificationMessages;
    }

    /**
     * 获取NOTIFY_ID
     *
     * @param context
     * @return
     */
    public static int getNotifyId(Context context) {
        // 0 means not configured: Bundle.getInt returns 0 for a missing key, and a failed lookup
        // also leaves it 0.
        int NOTIFY_ID = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                NOTIFY_ID = applicationInfo.metaData.getInt("com.goat.message.default_notify_id");
            } else {
                Logger.info(TAG, "当前应用没有在meta-data配置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (NOTIFY_ID == 0) {
            Logger.info(TAG, "没有在meta-data配置notify id，使用默认 : " + DEFULT_NOTIFY_ID);
            NOTIFY_ID = DEFULT_NOTIFY_ID;
        }
        return NOTIFY_ID;
    }

    /**
     * 获取推送icon Id
     *
     * @param context
     * @return
     */
    public static int getPushIconId(Context context) {
        // Reads the Firebase default-icon meta-data key, so these notifications use the icon the
        // app configured for Firebase.
        int PUSH_ICON_ID = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                PUSH_ICON_ID = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            } else {
                Logger.info(TAG, "当前应用没有在meta-data配置");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the launcher icon; if that is also 0, pushNotification refuses to post.
        if (PUSH_ICON_ID == 0) {
            PUSH_ICON_ID = context.getApplicationInfo().icon;
            Logger.info(TAG, "没有找到goat_pushnotification推送icon，使用应用icon : " + PUSH_ICON_ID);
        }

        return PUSH_ICON_ID;
    }


    /**
     * 跳转到浏览器
     *
     * @param context
     * @param url
     */
    public static void openBrowser(Context context, String url) {
        // Null or empty URLs are ignored; if no activity can open the URI, the exception is caught
        // and printed.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because the context may not be an Activity, for example a
            // receiver or service context.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送消息
     *
     * @param context
     * @param title
     * @param content
     */
    public static void pushNotification(Context context, String title, String content) {
        // Both meta-data lookups run again on every call; nothing is cached.
        int pushIconId = getPushIconId(context);
        pushNotification(context, getNotifyId(context), title, content, pushIconId);
    }

    /**
     * 保存notifiction到数组
     *
     * @param mtitle
     * @param mcontent
     */
    public static void saveNotificationMessage(String mtitle, String mcontent) {
        // Only title and content are filled; the other fields keep their defaults.
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.setTitle(mtitle);
        notificationMessage.setContent(mcontent);
        saveNotificationMessage(notificationMessage);
    }

    /**
     * 推送消息
     *
     * @param context
     * @param notifyId
     * @param title
     * @param content
     * @param pushIconId
     */
    public static void pushNotification(Context context, int notifyId, String title, String content, int pushIconId) {

        // Checked before saving, so a message without an icon is neither stored nor counted.
        if (pushIconId == 0) {
            Logger.error("推送icon找不到");
            return;
        }

        // Saved before building, so the size below already includes this message: the first
        // message gives size 1 and big-text style; a third gives an inbox titled "3 new messages:"
        // with three lines.
        saveNotificationMessage(title, content);

        Logger.info(TAG, "getNotificationMessages().size() : " + getNotificationMessages().size());

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);

        builder.setSmallIcon(pushIconId);
        if (getNotificationMessages().size() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.bigText(content);
                bigTextStyle.setBigContentTitle(title);
                builder.setStyle(bigTextStyle);
            }
        } else if (getNotificationMessages().size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                inboxStyle.setBigContentTitle(getNotificationMessages().size() + " new messages:");
                for (int i = 0; i < getNotificationMessages().size(); i++) {
                    // Every stored message contributes its content, in list order, oldest first.
                    inboxStyle.addLine(getNotificationMessages().get(i).getContent());
                }
                builder.setStyle(inboxStyle);
            }
        }

        builder.setAutoCancel(true);
        builder.setLights(Color.GREEN, 300, 1000);
        //添加默认的声音震动
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The number shown equals the stored message count, which only clearNotificationMessages
        // resets.
        builder.setNumber(getNotificationMessages().size());


        //清理通知栏
        Intent deleteIntent = new Intent("com.goat.delete.notification.action");
        // setPackage limits delivery to this app's receivers; the GoatPushReceiverKey value 5
        // distinguishes this intent from the click intent, which carries 6.
        deleteIntent.setPackage(context.getPackageName());
        deleteIntent.putExtra("GoatPushReceiverKey", 5);
        // Both PendingIntents use request code 0, but their actions differ, so they stay distinct;
        // FLAG_UPDATE_CURRENT refreshes their extras on reuse.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(deletePendingIntent);

        //点击通知时发送广播
        Intent broadcastIntent = new Intent("com.goat.click.notification.action");
        broadcastIntent.setPackage(context.getPackageName());
        broadcastIntent.putExtra("GoatPushReceiverKey", 6);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        //Oreo (api 26) notification主要更改
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every post; Android ignores re-creation of an existing id
            // for light and vibration settings, so these values take effect only the first time.
            String channelId = "goat_notify_channel";
            String channelName = "new message";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            //打开闪灯
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            //打开震动
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(notificationChannel);
            //set channel id
            builder.setChannelId(channelId);
        }

        // Below Jelly Bean nothing is posted, although the message was still saved to the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotificationManager.notify(notifyId, builder.build());
        }
    }

    /**
     * 保存notifiction到数组
     *
     * @param notificationMessage
     */
    public static void saveNotificationMessage(NotificationMessage notificationMessage) {
        // Appends without checking for duplicates; saving the same message twice counts it twice.
        getNotificationMessages().add(notificationMessage);
    }
}
