package com.mivelia.goat;

/**
 * Sent to Unity as JSON; funcName tells Unity which result this is.
 */
public class FCMTotkenResEntity {
    public String funcName;//要调用unity的方法
    public String fcmToken;//fcm token
}
