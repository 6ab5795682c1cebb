package com.velsavik.sdk.base.event;

import java.util.Map;

/**
 * The events map read from assets/velsavik_events.json: for each platform, SDK event name to that
 * platform's event (Adjust event token, Firebase event name).
 */
public class SDKEventBody {
    public Map<String, String> adjust;
    public Map<String, String> facebook;
    public Map<String, String> firebase;
}
