package com.velsavik.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file of the application, so values outlive the process.
 * Writes are committed before returning.
 */
public class SpOperator {

    private final SharedPreferences sp;

    SpOperator(Context context, String fileName) {
        sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "".
     */
    public String readString(String key) {
        return readString(key, "");
    }

    public String readString(String key, String def) {
        return sp.getString(key, def);
    }

    public void writeString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    /**
     * A missing key gives false.
     */
    public boolean readBoolean(String key) {
        return readBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void writeBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }
}
