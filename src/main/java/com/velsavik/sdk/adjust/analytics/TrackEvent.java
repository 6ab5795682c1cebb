/*
 * Lazily created singleton that turns app-level event names into Adjust events. setEventsMap must
 * be called first: the map translates each name to its Adjust event token, and while the map is
 * null every event is rejected. Partner parameters are copied onto the event before it is sent
 * with Adjust.trackEvent.
 */
package com.velsavik.sdk.adjust.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

public class TrackEvent {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TrackEvent instance;
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    public static TrackEvent getInstance(){
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        return instance;
    }

    public void trackEvent(Context context, String event, Map<String, String> partnerParam) {
        if (invalidEventName(event)) {
            Log.e("plugin-adjust", "invalid event name :" + event);
            return;
        }

        // For example, with a map entry from "level_up" to its token, trackEvent for "level_up"
        // builds the event with that token, never with the raw name.
        AdjustEvent adjustEvent = new AdjustEvent(transformByName(event));
        if (partnerParam != null) {
            for (Map.Entry<String, String> entry : partnerParam.entrySet()) {
                adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
            }
        }

        Adjust.trackEvent(adjustEvent);
    }

    public void trackRevenueEvent(
            String event,
            double revenue,
            String currency,
            Map<String, String> partnerParam) {
        // Revenue and currency are checked before the name, so zero or negative revenue, or an
        // empty or null currency, drops the event even when the name is mapped.
        if (TextUtils.isEmpty(currency)
                || revenue <= 0) {
            Log.e("plugin-adjust", "Missing Event Token or Currency");
            return;
        }

        if (invalidEventName(event)) {
            Log.e("plugin-adjust", "invalid event name :" + event);
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(transformByName(event));
        if (partnerParam != null) {
            for (Map.Entry<String, String> entry : partnerParam.entrySet()) {
                adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
            }
        }
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }

    private String transformByName(String eventName) {
        return mEventsMap.get(eventName);
    }

    private boolean invalidEventName(String eventName) {
        return mEventsMap == null || !mEventsMap.containsKey(eventName);
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        mEventsMap = eventsMap;
    }
}
