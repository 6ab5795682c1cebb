/*
 * Sends each SDK event to the Adjust, Facebook and Firebase plugins and then, when needTracking
 * allows, writes the same event to the SDK's own log through LogManager. Before logging,
 * containerKey adds one track_event_<platform> flag per platform, read from the shared static
 * SDKEventBody that setEventBody installs; until that is set, no flags are added. Revenue tracking
 * also builds amount and currency params and then calls trackFirstPurchase, which sends
 * first_purchase once per file cache using a stored boolean. Callers reach all of this through the
 * lazily created singleton.
 */
package com.velsavik.sdk.base.event;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.storage.ConfigStorage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SDKTrackManager {
    /**
     * Events that are logged even when the config turns full tracking off; OPEN_PAY_INTERFACE is
     * not in this list, so it is logged only under full tracking.
     */
    private final List<String> trackEventNames = Arrays.asList(SDKEventName.LOGIN_START, SDKEventName.LOGIN_SUCCESS, SDKEventName.LOGIN_FAILURE, SDKEventName.LOGIN_ERROR, SDKEventName.DEPRECATED_VISITOR_REG, SDKEventName.REVENUE, SDKEventName.FIRST_PURCHASE);
    /**
     * File-cache key of the flag that marks the first purchase as already tracked.
     */
    private static final String IAP_FIRST_KEY = "goat_first_pay";
    private static SDKTrackManager INSTANCE;
    /**
     * Static, so every call shares the same per-platform event maps; it stays null until
     * setEventBody runs.
     */
    private static SDKEventBody eventBody;

    private SDKTrackManager() {
    }

    /**
     * Double-checked lazy creation of the single shared manager.
     */
    public static SDKTrackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKTrackManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKTrackManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setEventBody(SDKEventBody eventBody) {
        SDKTrackManager.eventBody = eventBody;
    }

    /**
     * Writes track_event_<type> as "1" when that platform's map in eventBody contains the event
     * name, and "0" otherwise; for example, an adjust map holding sdk_login_start gives
     * track_event_adjust=1. Facebook and Firebase are set to "1" for revenue whatever their maps
     * hold. With no eventBody, the map is left untouched.
     */
    private void containerKey(HashMap<String, String> requestMap, @ThirdTrackingType String type, String eventName) {
        if (eventBody == null) {
            return;
        }
        switch (type) {
            case ThirdTrackingType.ADJUST:
                if (eventBody.adjust != null && eventBody.adjust.containsKey(eventName)) {
                    requestMap.put("track_event_" + type, "1");
                } else {
                    requestMap.put("track_event_" + type, "0");
                }
                break;
            case ThirdTrackingType.FACEBOOK:
                if (eventBody.facebook != null && eventBody.facebook.containsKey(eventName)) {
                    requestMap.put("track_event_" + type, "1");
                } else {
                    requestMap.put("track_event_" + type, "0");
                }
                // 强制打开第三方
                if (eventName.equals(SDKEventName.REVENUE)) {
                    requestMap.put("track_event_" + type, "1");
                }
                break;
            case ThirdTrackingType.FIREBASE:
                if (eventBody.firebase != null && eventBody.firebase.containsKey(eventName)) {
                    requestMap.put("track_event_" + type, "1");
                } else {
                    requestMap.put("track_event_" + type, "0");
                }
                // 强制打开第三方
                if (eventName.equals(SDKEventName.REVENUE)) {
                    requestMap.put("track_event_" + type, "1");
                }
                break;
        }
    }

    /**
     * Overload that passes a fresh empty params map.
     */
    public void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, new HashMap<>());
    }

    /**
     * A null or empty name is dropped. The plugins get the caller's map first, and the
     * track_event_ flags are then added to that same map before logging, so the caller's map gains
     * those keys whenever needTracking passes.
     */
    public void trackEvent(Context context, String eventName, HashMap<String, String> params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        PluginAdjust.getInstance().trackEvent(context, eventName, params);
        PluginFacebook.getInstance().trackEvent(context, eventName, params);
        PluginFirebase.getInstance().trackEvent(context, eventName, params);
        if (needTracking(eventName)) {
            containerKey(params, ThirdTrackingType.ADJUST, eventName);
            containerKey(params, ThirdTrackingType.FACEBOOK, eventName);
            containerKey(params, ThirdTrackingType.FIREBASE, eventName);
            LogManager.getInstance().sdkLog(context, eventName, params);
        }
    }

    /*
     * 用于注册事件统一打点
     */
    public void trackRegisterEvent(Context context) {
        // The plugins get the registration event with no params; the logged copy carries only the
        // platform flags.
        PluginAdjust.getInstance().trackEvent(context, SDKEventName.DEPRECATED_VISITOR_REG);
        PluginFacebook.getInstance().trackEvent(context, SDKEventName.DEPRECATED_VISITOR_REG);
        PluginFirebase.getInstance().trackEvent(context, SDKEventName.DEPRECATED_VISITOR_REG);
        if (needTracking(SDKEventName.DEPRECATED_VISITOR_REG)) {
            HashMap<String, String> params = new HashMap<>();
            containerKey(params, ThirdTrackingType.ADJUST, SDKEventName.DEPRECATED_VISITOR_REG);
            containerKey(params, ThirdTrackingType.FACEBOOK, SDKEventName.DEPRECATED_VISITOR_REG);
            containerKey(params, ThirdTrackingType.FIREBASE, SDKEventName.DEPRECATED_VISITOR_REG);
            LogManager.getInstance().sdkLog(context, SDKEventName.DEPRECATED_VISITOR_REG, params);
        }
    }

    /**
     * 用于支付收入统一打点
     */
    public void trackRevenueEvent(Context context, GoatPay goatPay) {
        // Each plugin reads the amount and currency from goatPay itself; the params map below is
        // built only for the SDK log.
        PluginAdjust.getInstance().trackRevenueEvent(context, SDKEventName.REVENUE, goatPay);
        PluginFirebase.getInstance().trackRevenueEvent(context, SDKEventName.REVENUE, goatPay);
        PluginFacebook.getInstance().trackRevenueEvent(context, SDKEventName.REVENUE, goatPay);
        HashMap<String, String> params = new HashMap<>();
        // The amount is turned into its string form by concatenating it with an empty string.
        params.put("amount", goatPay.getAmount() + "");
        params.put("currency", goatPay.getCurrency());
        // REVENUE is in trackEventNames, so this check always passes.
        if (SDKTrackManager.getInstance().needTracking(SDKEventName.REVENUE)) {
            SDKTrackManager.getInstance().containerKey(params, SDKTrackManager.ThirdTrackingType.ADJUST, SDKEventName.REVENUE);
            SDKTrackManager.getInstance().containerKey(params, SDKTrackManager.ThirdTrackingType.FACEBOOK, SDKEventName.REVENUE);
            SDKTrackManager.getInstance().containerKey(params, SDKTrackManager.ThirdTrackingType.FIREBASE, SDKEventName.REVENUE);
            LogManager.getInstance().sdkLog(context, SDKEventName.REVENUE, params);
        }
        // Called after every revenue event; trackFirstPurchase checks the stored flag to decide
        // whether this purchase is the first.
        trackFirstPurchase(context);
    }

    private void trackFirstPurchase(Context context) {
        // A missing flag reads as false, so a fresh install or a cleared cache counts as no
        // purchase yet.
        if (!Cache.getInstance().getFileCache(context).readBoolean(IAP_FIRST_KEY, false)) {
            // 第一次支付
            PluginAdjust.getInstance().trackEvent(context, SDKEventName.FIRST_PURCHASE);
            PluginFacebook.getInstance().trackEvent(context, SDKEventName.FIRST_PURCHASE);
            PluginFirebase.getInstance().trackEvent(context, SDKEventName.FIRST_PURCHASE);
            // The flag is set before the log step and whatever the plugins did, so first_purchase
            // is sent at most once while the cache keeps the flag.
            Cache.getInstance().getFileCache(context).writeBoolean(IAP_FIRST_KEY, true);
            if (SDKTrackManager.getInstance().needTracking(SDKEventName.FIRST_PURCHASE)) {
                HashMap<String, String> firstParams = new HashMap<>();
                containerKey(firstParams, ThirdTrackingType.ADJUST, SDKEventName.FIRST_PURCHASE);
                containerKey(firstParams, ThirdTrackingType.FACEBOOK, SDKEventName.FIRST_PURCHASE);
                containerKey(firstParams, ThirdTrackingType.FIREBASE, SDKEventName.FIRST_PURCHASE);
                LogManager.getInstance().sdkLog(context, SDKEventName.FIRST_PURCHASE, firstParams);
            }
        }
    }

    /**
     * ConfigStorage.getCfg() is read on every call; the result is not cached here.
     */
    private boolean needTracking(String eventName) {
        // 配置开启全量上报，或属于指定事件名称时上报
        return ConfigStorage.getCfg().isTracking() || trackEventNames.contains(eventName);
    }

    /**
     * Source-only constants used both as switch labels and as the suffix of the param keys, for
     * example "track_event_facebook".
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ThirdTrackingType {
        String ADJUST = "adjust";
        String FACEBOOK = "facebook";
        String FIREBASE = "firebase";
    }
}
