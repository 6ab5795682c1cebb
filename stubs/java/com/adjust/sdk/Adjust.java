// Stand-in for the Adjust SDK's Adjust (v4 API): only the members this project calls. It keeps the config,
// the session state, the tracked events and the session callback parameters in public static fields for tests,
// and logs each call under the tag "Adjust". The Adjust id is made once per process by onCreate.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {

    private static final String TAG = "Adjust";

    /** The config of onCreate; null until then. */
    public static volatile AdjustConfig config;
    /** Lifecycle calls in order: "onResume" / "onPause". */
    public static final List<String> LIFECYCLE = Collections.synchronizedList(new ArrayList<String>());
    /** Every event tracked, oldest first. */
    public static final List<AdjustEvent> TRACKED_EVENTS = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    /** The session callback parameters sent with every session. */
    public static final Map<String, String> SESSION_CALLBACK_PARAMETERS =
            Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The push token last set. */
    public static volatile String pushToken;

    private static volatile String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.e(TAG, "Adjust already initialized");
            return;
        }
        config = adjustConfig;
        adid = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "Adjust started: token=" + adjustConfig.appToken + ", environment=" + adjustConfig.environment
                + ", logLevel=" + adjustConfig.logLevel + ", adid=" + adid);
    }

    public static void onResume() {
        LIFECYCLE.add("onResume");
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        LIFECYCLE.add("onPause");
        Log.d(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e(TAG, "Adjust not initialized correctly");
            return;
        }
        if (event.eventToken == null || event.eventToken.isEmpty()) {
            Log.e(TAG, "Missing Event Token");
            return;
        }
        TRACKED_EVENTS.add(event);
        Log.i(TAG, "Tracked " + event);
    }

    /** The Adjust device id; null before onCreate. */
    public static String getAdid() {
        return adid;
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        Log.i(TAG, "Push token " + token);
    }

    /** Read in the background and delivered on the main thread; null when it cannot be read. */
    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.w(TAG, "Unable to read Google advertising id", e);
                }
                final String googleAdId = id;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
                    }
                });
            }
        }, "Adjust-GoogleAdId").start();
    }

    /** The Fire OS advertising id; null on devices that have none. */
    public static String getAmazonAdId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public static void addSessionCallbackParameter(String key, String value) {
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            Log.e(TAG, "Session callback parameter key or value is not set: " + key + "=" + value);
            return;
        }
        SESSION_CALLBACK_PARAMETERS.put(key, value);
    }
}
