package com.velsavik.sdk.notification.google;

import android.content.Context;

import java.util.Map;

/**
 * A game's hook into push messages. The class is created by name with its public no-arg
 * constructor (see GoatMessageDispatcherHelper.instanceMessageDispatcher).
 */
public interface MessageDispatcher {

    /**
     * Called for every message; returning true consumes it, so no notification is shown.
     */
    boolean onMessage(Context context, String body, Map<String, String> data);

    /**
     * Called for a message whose data carries goat_not_show_message, which is not shown.
     */
    void onNotShowMessage(Context context, String body, Map<String, String> data);
}
