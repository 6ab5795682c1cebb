/*
 * Keeps a growing list of billing error LogEntity records as one JSON array in a file cache under
 * a fixed key. Callers append with addLog, read or serialize the whole list, and reset it with
 * clear; every append rereads and rewrites the full array.
 */
package com.velsavik.sdk.googleplay.billing.storage;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.SpOperator;
import com.velsavik.sdk.event.LogEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LogStorage {

    private static final String IAP_LOG_KEY = "IAP_LOG";
    private static LogStorage INSTANCE;
    private SpOperator sharePreferenceOperator;
    private Gson gson;

    private LogStorage() {

    }


    /**
     * Lazily creates the single instance with double-checked locking; the context is used only on
     * the first call, to obtain the cache.
     */
    public static LogStorage getInstance(Context mContext) {
        if (INSTANCE == null) {
            synchronized (LogStorage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogStorage();
                    INSTANCE.sharePreferenceOperator = Cache.getInstance().getFileCache(mContext);
                    INSTANCE.gson = new Gson();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 获取本地储存数据
     */
    public List<LogEntity> getLocalData() {
        // An empty stored string, as written by clear, reads as an empty list; content that fails
        // to parse is wiped and also yields an empty list.
        List<LogEntity> result;
        try {
            String jsonStr = sharePreferenceOperator.readString(IAP_LOG_KEY);
            if (TextUtils.isEmpty(jsonStr)) {
                result = new ArrayList<>();
            } else {
                Type type = new TypeToken<List<LogEntity>>() {
                }.getType();
                result = gson.fromJson(jsonStr, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogStorage.INSTANCE.clear();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Read, append, rewrite: the new entry lands at the end of the existing array.
     */
    public void addLog(LogEntity log) {
        List<LogEntity> items = this.getLocalData();
        items.add(log);
        try {
            sharePreferenceOperator.writeString(IAP_LOG_KEY, gson.toJson(items));
        } catch (Exception e) {
            e.printStackTrace();
            LogStorage.INSTANCE.clear();
        }
    }

    /**
     * Returns an empty string rather than an empty JSON array when nothing is stored, which
     * callers test with TextUtils.isEmpty.
     */
    public String toLogs() {
        String result = "";
        try {
            List<LogEntity> items = this.getLocalData();
            if (items.size() > 0) {
                result = gson.toJson(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogStorage.INSTANCE.clear();
        }
        return result;
    }

    public void clear() {
        try {
            sharePreferenceOperator.writeString(IAP_LOG_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
