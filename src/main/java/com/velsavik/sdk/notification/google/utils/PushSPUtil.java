package com.velsavik.sdk.notification.google.utils;

import android.content.Context;

/**
 * Push settings kept in SharedPreferences.
 */
public class PushSPUtil {

    private static final String SP_NAME = "goat_push";
    private static final String KEY_DISPATCHER_CLASS_NAME = "goat_message_dispatcher_class_name";

    /**
     * The class name of the game's MessageDispatcher, or "" when none is set.
     */
    public static String getDispatherClassName(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_DISPATCHER_CLASS_NAME, "");
    }
}
