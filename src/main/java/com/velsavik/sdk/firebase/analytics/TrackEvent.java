/*
 * Turns caller-defined event names into Firebase Analytics events through a name map given to
 * setEventsMap. Each track call first checks that the name is a key in that map. If it is not, or
 * if no map has been set, the call logs an error and drops the event; otherwise it builds a Bundle
 * and logs the mapped name with it. The map and the lazily created FirebaseAnalytics client live
 * on one shared instance, so setEventsMap must run before any event is tracked.
 */
package com.velsavik.sdk.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.velsavik.sdk.firebase.GoatFirebase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc  firebase track event
 */
public class TrackEvent {

    /**
     * 实例
     */
    private static TrackEvent instance;

    /**
     * 事件名称映射表
     */
    private Map<String, String> mEventsMap;

    /**
     * firebase logger
     */
    private FirebaseAnalytics logger;

    private TrackEvent() {
    }

    /**
     * Creates the single shared instance on first call, with no synchronization, unlike the
     * double-checked getters in the sign-in and billing classes.
     */
    public static TrackEvent getInstance() {
        if (instance == null) {
            instance = new TrackEvent();
        }
        return instance;
    }

    /**
     * get logger client
     *
     * @param context
     * @return
     */
    private FirebaseAnalytics getLogger(Context context) {
        // The client is built from whichever context arrives first and is reused for every later
        // call.
        if (logger == null) {
            logger = FirebaseAnalytics.getInstance(context);
        }
        return logger;
    }


    /**
     * 事件埋点
     *
     * @param eventName  事件名称
     * @param value      key-value
     */
    public void trackEvent(Context context, String eventName, HashMap<String, String> value) {
        //事件不存在
        if (invalidEventName(eventName)) {
            Log.e(GoatFirebase.TAG, "invalid event name :" + eventName);
            return;
        }

        Bundle params = new Bundle();
        // A null or empty map still logs the event, with an empty Bundle; a map {"level":"3"}
        // becomes a string param level="3".
        if (null != value && !value.isEmpty()) {
            for (Map.Entry<String, String> entry : value.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        // Firebase receives the mapped value, not eventName: with a map {"buy":"purchase"},
        // trackEvent("buy", ...) logs "purchase".
        getLogger(context).logEvent(transformByName(eventName), params);
    }

    /**
     * 支付埋点
     *
     * @param eventName 订单事件名称
     * @param amount    订单金额
     * @param currency  ！！！！国际标准：币种(符号，比如：USD) or 缩写(比如：JPY)
     */
    public void trackRevenueEvent(Context context, String eventName, double amount, String currency) {
        //事件不存在
        if (invalidEventName(eventName)) {
            Log.e(GoatFirebase.TAG, "invalid event name :" + eventName);
            return;
        }

        Bundle params = new Bundle();
        // The same amount goes under both VALUE and PRICE; for 4.99 and "USD" the Bundle holds
        // value=4.99, price=4.99, currency=USD.
        params.putDouble(FirebaseAnalytics.Param.VALUE, amount);
        params.putDouble(FirebaseAnalytics.Param.PRICE, amount);
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);

        getLogger(context).logEvent(transformByName(eventName), params);
    }


    /**
     * register event tracking
     *
     * @param context
     */
    public void trackRegistration(Context context) {
    }

    /**
     * 进行事件名称的映射：将用户自定义的事件名称转换成具体的事件对象
     *
     * @param eventName
     * @return
     */
    private String transformByName(String eventName) {
        // Called only after invalidEventName has confirmed that the key exists.
        return mEventsMap.get(eventName);
    }

    /**
     * 判断事件名称是否有效
     *
     * @param eventName
     * @return
     */
    private boolean invalidEventName(String eventName) {
        // Returns true when no map has been set, so every event is dropped until setEventsMap is
        // called.
        if (mEventsMap == null || !mEventsMap.containsKey(eventName)) {
            return true;
        }
        return false;
    }

    /**
     * 设置事件名称映射列表
     * 注意：该方法必须在事件钩子被注册前调用
     *
     * @param eventsMap
     */
    public void setEventsMap(Map<String, String> eventsMap) {
        // The map is kept by reference, so later changes the caller makes to that same map object
        // affect lookups.
        this.mEventsMap = eventsMap;
    }
}
