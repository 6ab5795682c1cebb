package com.velsavik.sdk.channel;

import android.content.Context;

import com.velsavik.sdk.common.utils.ContextManager;

/**
 * Channel ids (for example 20001 aid, 20002 oid, 20003 cid) of a distribution channel build. They
 * are read from the "goat_channel" preferences, keyed by the number; nothing in this SDK writes
 * them, so a build without channel ids gets "".
 */
public class ChannelClient {
    private static final String CHANNEL_PREFS = "goat_channel";

    public static String get(int key) {
        Context context = ContextManager.getApplicationContext();
        return context.getSharedPreferences(CHANNEL_PREFS, Context.MODE_PRIVATE)
                .getString(String.valueOf(key), "");
    }
}
