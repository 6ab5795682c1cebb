/*
 * Reads the app's manifest meta-data through a lazily created singleton, caches the Bundle after
 * the first successful lookup and returns values as strings. getGameId and isWamGb build on
 * getValue, and Device uses getGameId when requesting the advertising id.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetaData {

    private static volatile MetaData INSTANCE;
    public Context context;
    private Bundle metaData;

    private MetaData(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates one instance holding the first context passed. Later contexts
     * are ignored unless the stored context is null.
     */
    public static MetaData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetaData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetaData(context);
                }
            }
        }
        if (INSTANCE.context == null) {
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    public Bundle getBundle() {
        // If the lookup throws NameNotFoundException, the field stays null and the next call tries
        // again.
        if (metaData == null) {
            try {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    public String getValue(String key) {
        Bundle bundle = getBundle();
        // Any stored type is returned through toString, so an integer entry still compares equal
        // to its digit string. A missing key or bundle gives "".
        Object object = bundle != null ? bundle.get(key) : null;
        if (object != null) {
            return object.toString();
        }
        return "";
    }

    /**
     * True only when the game id, the package name and the platform meta-data all equal fixed
     * values.
     */
    public boolean isWamGb() {
        return "10002".equals(getGameId())
                && "com.stgl.global".equals(context.getPackageName())
                && "GooglePlay".equals(getValue(MetaDataKey.GOAT_PLATFORM));
    }

    public String getGameId() {
        return getInstance(context).getValue(MetaDataKey.GOAT_GAME_ID);
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface MetaDataKey {
        String GOAT_GAME_ID = "GOAT_GAME_ID";
        String GOAT_GAME_KEY = "GOAT_GAME_KEY";
        String GOAT_PLATFORM = "GOAT_PLATFORM";
        String GOAT_ENV = "GOAT_ENV";
    }

}
