/*
 * Keeps the logged-in user in a static field backed by a JSON string in the file cache, and keeps
 * the current role only in memory. Reads prefer the in-memory user while it has a token, then fall
 * back to the cached JSON, then to a separately stored bare token. Writes replace or merge the
 * in-memory user and then rewrite the cached JSON.
 */
package com.velsavik.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.http.utils.GsonUtils;
import com.google.gson.Gson;

import java.util.Map;

public class UserPersisted {
    private static final String GOAT_AUTH_USER = "goat_auth_user";
    private static final String GOAT_USER_TOKEN = "goat_user_token";
    /**
     * A stored token may carry this prefix; getAuthUser strips it so the user object holds the
     * bare token.
     */
    private static final String TOKEN_PREFIX = "gt ";
    private static GoatUser authUser = new GoatUser();
    private static GoatRole authRole = new GoatRole();
    private static final Gson gson = new Gson();

    public static GoatUser getAuthUser(Context context) {
        if (!TextUtils.isEmpty(authUser.getToken())) {
            return authUser;
        }
        String authUserJson = Cache.getInstance()
                .getFileCache(context)
                .readString(GOAT_AUTH_USER, "");
        if (!TextUtils.isEmpty(authUserJson)) {
            try {
                authUser = gson.fromJson(authUserJson, GoatUser.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(authUser.getToken())) {
            return authUser;
        }
        String token = Cache.getInstance()
                .getFileCache(context)
                .readString(GOAT_USER_TOKEN, "");
        // Last fallback: only the token is restored, so a stored "gt abc" becomes "abc", while
        // other fields stay as loaded above.
        if (!TextUtils.isEmpty(token)) {
            if (token.startsWith(TOKEN_PREFIX)) {
                token = token.replace(TOKEN_PREFIX, "");
            }
            authUser.setToken(token);
        }
        return authUser;
    }

    public static void setAuthUser(Context context, GoatUser user) {
        authUser = user;
        saveToCache(context);
    }

    public static void updateAuthUser(Context context, GoatUser user) {
        if (authUser == null) {
            authUser = user;
        }
        try {
            // Merge through maps: every key in the new user's map overwrites the old value, and
            // keys it lacks keep the old value. On any exception the new user replaces the old one
            // outright, and the cache is rewritten either way.
            Map<String, Object> oldMap = GsonUtils.Object2Map(authUser);
            Map<String, Object> newMap = GsonUtils.Object2Map(user);
            for (Map.Entry<String, Object> entry : newMap.entrySet()) {
                oldMap.put(entry.getKey(), entry.getValue());
            }
            String json = gson.toJson(oldMap);
            authUser = gson.fromJson(json, GoatUser.class);
        } catch (Exception e) {
            authUser = user;
        } finally {
            saveToCache(context);
        }
    }

    public static void clear(Context context) {
        // Only the in-memory user and the cached JSON are reset; the role is left as it is.
        authUser = new GoatUser();
        Cache.getInstance()
                .getFileCache(context)
                .writeString(GOAT_AUTH_USER, "");
    }

    private static void saveToCache(Context context) {
        String json = gson.toJson(authUser);
        Cache.getInstance()
                .getFileCache(context)
                .writeString(GOAT_AUTH_USER, json);
    }

    public static GoatRole getAuthRole() {
        return authRole;
    }

    public static void setAuthRole(GoatRole authRole) {
        UserPersisted.authRole = authRole;
    }
}
