package com.velsavik.sdk.base.api;

import android.content.Context;

import java.util.HashMap;

/**
 * <p>
 *     VelsaVik Track For LOG
 * </p>
 */
interface TrackApi {

    /**
     * Same as the three-argument form with an empty info map.
     */
    void trackEvent(Context context, String eventName);

    void trackEvent(Context context, String eventTokenName, HashMap<String, String> logInfo);

}
