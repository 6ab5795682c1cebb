package com.velsavik.sdk.common.utils;

import android.content.Context;

/**
 * The SDK's persistent store: every caller shares one preferences file of the application.
 */
public class Cache {

    private static final String FILE_NAME = "goat_sdk_cache";
    private static final Cache INSTANCE = new Cache();

    private Cache() {
    }

    public static Cache getInstance() {
        return INSTANCE;
    }

    public SpOperator getFileCache(Context context) {
        return new SpOperator(context, FILE_NAME);
    }
}
