/*
 * Thin static facade over the Adjust SDK. init validates the app token, reads the OAID when the
 * Adjust OAID plugin is on the classpath, and calls Adjust.onCreate in sandbox or production mode.
 * It then registers goat_platform and goat_device_id as session callback parameters. Event
 * tracking goes to the TrackEvent singleton, id and push-token calls go to AdditionalFeatures, and
 * onResume/onPause forward lifecycle events to Adjust.
 */
package com.velsavik.sdk.adjust;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.oaid.AdjustOaid;
import com.velsavik.sdk.adjust.analytics.TrackEvent;
import com.velsavik.sdk.adjust.features.AdditionalFeatures;
import com.velsavik.sdk.adjust.parameters.CustomParameters;

import java.util.HashMap;
import java.util.Map;

public class GoatAdjust {
    public static final String TAG = "plugin-adjust";

    public static void init(Context context, String appToken, String platform, String deviceId, boolean sandbox) {
        if (TextUtils.isEmpty(appToken)) {
            throw new IllegalArgumentException("Missing App Token");
        }
        // Checked by class name so the OAID plugin stays optional; when it is present, readOaid
        // runs before Adjust.onCreate.
        if (isDependency("com.adjust.sdk.oaid.AdjustOaid")) {
            AdjustOaid.readOaid();
        }

        String environment;
        AdjustConfig config;
        if (sandbox) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            config = new AdjustConfig(context, appToken, environment);
            // Verbose logging is enabled only for sandbox; production keeps the SDK's default
            // level.
            config.setLogLevel(LogLevel.VERBOSE);
        } else {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            config = new AdjustConfig(context, appToken, environment);
        }
        Adjust.onCreate(config);

        Map<String, String> map = new HashMap<>();
        map.put("goat_platform", platform);
        map.put("goat_device_id", deviceId);
        // Runs after Adjust.onCreate, so the two goat_ keys go through the same path as
        // setSessionCallbackParameter.
        CustomParameters.setSessionCallbackParameter(map);
        Log.i("GT_VERSION",String.format("%s:%s", "com.velsavik.sdk.adjust", "3.0.1"));
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    /**
     * @param event        事件名
     * @param partnerParam 合作参数 可为null
     */
    public static void trackEvent(Context context, String event, Map<String, String> partnerParam) {
        // Event names are mapped to Adjust tokens inside TrackEvent, so an unmapped name is logged
        // and dropped there.
        TrackEvent.getInstance().trackEvent(context, event, partnerParam);
    }

    public static void trackRevenueEvent(String event, double revenue, String currency, Map<String, String> partnerParam) {
        TrackEvent.getInstance().trackRevenueEvent(event, revenue, currency, partnerParam);
    }

    public static String adjustId() {
        return AdditionalFeatures.adjustId();
    }

    public static void pushToken(Context context, String pushToken) {
        AdditionalFeatures.pushToken(context, pushToken);
    }

    public static String googleAdId(Context context) {
        return AdditionalFeatures.googleAdId(context);
    }

    public static String amazonAdId(Context context) {
        return AdditionalFeatures.amazonAdId(context);
    }

    public static void setSessionCallbackParameter(Map<String, String> params) {
        CustomParameters.setSessionCallbackParameter(params);
    }

    private static boolean isDependency(String className) {
        boolean isDependency = true;
        try {
            // Uses the thread's context class loader; only ClassNotFoundException counts as
            // absent, and loadClass loads the class without initialising it.
            Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            isDependency = false;
        }
        return isDependency;
    }
}
