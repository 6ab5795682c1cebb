/*
 * Static entry point for login state, delegating storage to UserPersisted. Responses from URLs
 * that contain one of the registered fragments are converted into a GoatUser through a JSON round
 * trip. A user with a user id replaces the stored user, and one without is merged into it.
 */
package com.velsavik.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class AuthManager {
    /**
     * Shared across calls and only ever appended to, so registering the same fragment twice makes
     * a matching response persist twice.
     */
    private static final ArrayList<String> persistedUrs = new ArrayList<>();

    public static void setNeedPersistedUrs(String[] urs) {
        Collections.addAll(persistedUrs, urs);
    }

    public static void logout(Context context) {
        UserPersisted.clear(context);
    }

    public static void persisted(Context context, GoatUser user) {
        if (!TextUtils.isEmpty(user.getUserId())) {
            UserPersisted.setAuthUser(context, user);
        } else {
            UserPersisted.updateAuthUser(context, user);
        }
    }

    public static <T> void persisted(Context context, String url, T t) {
        if (t == null) {
            return;
        }
        for (String item : persistedUrs) {
            if (!url.contains(item)) {
                continue;
            }
            try {
                Gson gson = new Gson();
                String json = gson.toJson(t);
                // Serialising and re-parsing maps whatever response type T is onto GoatUser by
                // field name; fields GoatUser lacks are dropped.
                GoatUser user = gson.fromJson(json, GoatUser.class);
                //提交了完整的用户信息
                if (!TextUtils.isEmpty(user.getUserId())) {
                    UserPersisted.setAuthUser(context, user);
                } else {
                    UserPersisted.updateAuthUser(context, user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static GoatUser currentLoginUser(Context context) {
        return UserPersisted.getAuthUser(context);
    }

    public static GoatRole currentLoginRole() {
        return UserPersisted.getAuthRole();
    }

    public static void setLoginRole(GoatRole role) {
        UserPersisted.setAuthRole(role);
    }

    public static boolean accessTokenIsExist(Context context) {
        // currentLoginUser may rebuild the user from the file cache first, so this can read
        // storage on the calling thread.
        return !TextUtils.isEmpty(currentLoginUser(context).getToken());
    }
}
