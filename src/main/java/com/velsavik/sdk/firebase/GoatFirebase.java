/*
 * Static entry points that check caller input, then hand the work to the analytics, sign-in and
 * feature helpers or to Firebase Messaging. An empty event name, empty client id, zero amount or
 * empty currency makes a method throw IllegalArgumentException. An empty topic only shows a short
 * toast and returns. init initializes the Firebase app that the later helpers use, and it discards
 * the value returned by the token helper. Sign-in spans two calls: login starts it, and the host
 * activity must pass its own onActivityResult here to finish it.
 */
package com.velsavik.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velsavik.sdk.firebase.analytics.TrackEvent;
import com.velsavik.sdk.firebase.authentication.GoogleSignIn;
import com.velsavik.sdk.firebase.features.AdditionalFeatures;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;

/**
 * @desc 对外暴露接口
 */
public class GoatFirebase {

    /**
     * debug tag name for logcat
     */
    public static final String TAG = "plugin-firebase";

    /**
     * 初始化SDK
     *
     * @param context
     */
    public static void init(Context context) {
        // app初始化
        FirebaseApp.initializeApp(context);
        // 增加firebase消息推送支持
        AdditionalFeatures.firebaseToken();
        //打印sdk版本号
        Log.i("GT_VERSION", String.format("%s:%s", "com.velsavik.sdk.firebase", "3.0.1"));
    }

    /**
     * track event
     *
     * @param eventName
     * @param value
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, String> value) {
        // TextUtils.isEmpty treats null and "" alike, so both throw here; the same holds for every
        // isEmpty check in this class.
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance().trackEvent(context, eventName, value);
    }

    /**
     * track revenue event
     *
     * @param context
     * @param eventName
     * @param amount
     * @param currency
     */
    public static void trackRevenueEvent(Context context, String eventName, double amount, String currency) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        // Only an amount exactly equal to zero is rejected; any other value, including a negative
        // one, passes through to the tracker.
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, amount, currency);
    }

    /**
     * google login
     *
     * @param activity
     * @param clientId
     * @param signInCallback
     */
    public static void login(Activity activity, String clientId, GoogleSignIn.SignInCallback signInCallback) {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("google client id is null.");
        }
        // login stores the callback and opens the sign-in screen; the outcome arrives later
        // through onActivityResult below.
        GoogleSignIn.getInstance().login(activity, clientId, signInCallback);
    }

    /**
     * call back of onActivityResult for google login
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass every result here; GoogleSignIn ignores request codes that are not its own, so
        // callers do not need to filter them.
        GoogleSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * firebase token
     *
     * @return
     */
    public static String firebaseToken() {
        return AdditionalFeatures.firebaseToken();
    }

    /**
     * 自动弹框显示google play services安装或者服务不可用
     *
     * @param context
     */
    public static void makeGooglePlayServicesAvailable(Activity context) {
        AdditionalFeatures.makeGooglePlayServicesAvailable(context);
    }

    /**
     * 订阅某个消息主题
     *
     * @param context
     * @param topic   消息主题名称(比如：open_push)
     */
    public static void subscribe(Activity context, String topic) {
        // Unlike the tracking methods, an invalid topic does not throw; the user sees a toast and
        // nothing is subscribed.
        if (TextUtils.isEmpty(topic)) {
            Toast.makeText(context, "Topic name is invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        // subscribeToTopic returns a Task that is not kept here, so the caller gets no success or
        // failure signal.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * 取消订阅消息主题
     *
     * @param context
     * @param topic   消息主题名称(比如：open_push)
     */
    public static void unsubscribe(Activity context, String topic) {
        if (TextUtils.isEmpty(topic)) {
            Toast.makeText(context, "Topic name is invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        // As with subscribe, the returned Task is dropped and the outcome is not reported.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

}
