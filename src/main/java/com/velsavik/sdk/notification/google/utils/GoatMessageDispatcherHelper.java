/*
 * Helpers that connect the SDK to app code. One instantiates the app's MessageDispatcher from a
 * class name stored through PushSPUtil. The other extracts push extras from the main activity's
 * launch intent. When that intent carries goat_firebase_message, every extra becomes a string map;
 * with handle set, the map is saved as a NotificationMessage and a click broadcast is sent to
 * GoatPushReceiver.
 */
package com.velsavik.sdk.notification.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.log.Logger;
import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.push.GoatPushReceiver;

import java.util.HashMap;
import java.util.Map;

public class GoatMessageDispatcherHelper {
    private static final String TAG = "GoatMessageDispatcherHelper";


    /**
     * 实例化消息分发
     * @param context
     * @return
     */
    public static MessageDispatcher instanceMessageDispatcher(Context context){

        MessageDispatcher messageDispatcher = null;
        String dispacherName = PushSPUtil.getDispatherClassName(context);
        if(!TextUtils.isEmpty(dispacherName)) {
            try {
                // Needs a public no-argument constructor; reflection failures are printed and end
                // in null, while a class that is not a MessageDispatcher throws ClassCastException
                // to the caller.
                messageDispatcher = (MessageDispatcher) Class.forName(dispacherName).newInstance();
                return messageDispatcher;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Null means no dispatcher, and callers then skip filtering entirely.
        return null;
    }


    /**
     * Returns null unless the launch intent has extras containing goat_firebase_message; the raw
     * Map return holds String keys and values.
     */
    public static Map onCreateMainActivity(Activity mainActivity, boolean handle) {

        //解析消息
        Intent intent = mainActivity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty() && bundle.containsKey("goat_firebase_message")) {
                Map<String, String> data = new HashMap<String, String>();
                NotificationMessage notificationMessage = new NotificationMessage();

                for (String key : bundle.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        // Bundle.getString returns null for non-String extras, so such keys map to
                        // null.
                        data.put(key, bundle.getString(key));
                    }
                }

                // With handle false, the map is only returned and click handling is left to the
                // caller.
                if (handle) {
                    //处理消息
                    notificationMessage.setData(data);
                    notificationMessage.setClickOpenUrl(data.get("goat_click_open_url"));

                    // Adds to the same list NotificationUtil uses for inbox lines and the
                    // notification number.
                    NotificationUtil.saveNotificationMessage(notificationMessage);

                    //用广播分发点击消息
                    Intent broadcastIntent = new Intent("com.goat.click.notification.action");
                    // setClass makes the broadcast explicit, and the GoatPushReceiverKey value 6
                    // matches NotificationUtil's click intent, so opening from a launch intent is
                    // handled like tapping a notification.
                    broadcastIntent.setClass(mainActivity, GoatPushReceiver.class);
                    broadcastIntent.putExtra("GoatPushReceiverKey", 6);
                    broadcastIntent.setPackage(mainActivity.getPackageName());
                    Logger.info(TAG, "fire message on main activity sendBroadcast");
                    mainActivity.sendBroadcast(broadcastIntent);
                }


                return data;
            }
        }
        return null;
    }



}
