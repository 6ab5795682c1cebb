package com.velsavik.sdk.common.uuid;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.SpOperator;

import java.util.UUID;

/**
 * One random UUID per install: generated on first use, kept in the SDK's preferences and cached
 * in a static field for the rest of the process.
 */
public class GoatUUID {

    private static final String KEY = "goat_device_uuid";

    private static String uuid = "";

    public static synchronized String getUuid(Context context) {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        SpOperator cache = Cache.getInstance().getFileCache(context);
        String stored = cache.readString(KEY);
        if (TextUtils.isEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            cache.writeString(KEY, stored);
        }
        uuid = stored;
        return uuid;
    }
}
