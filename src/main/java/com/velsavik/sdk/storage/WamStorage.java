package com.velsavik.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login state of the older WAM (efun) SDK, kept in its own preferences so that players of a game
 * that moved from it can log in with their old account. Only the Facebook business id and token
 * are written here; the other values are what the older SDK stored. Each is "" when unset.
 */
public class WamStorage {
    private static final String WAM_PREFS = "goat_wam";
    private static final String LAST_LOGIN_TYPE = "last_login_type";
    private static final String LOGIN_NAME = "login_name";
    private static final String LOGIN_PASSWORD = "login_password";
    private static final String GOOGLE_USER_ID = "google_user_id";
    private static final String FACEBOOK_USER_ID = "facebook_user_id";
    private static final String FACEBOOK_BUSINESS_ID = "facebook_business_id";
    private static final String FACEBOOK_BUSINESS_TOKEN = "facebook_business_token";
    private static final String PARTNER = "partner";
    private static final String ADVERTISER = "advertiser";

    /**
     * "efun", "fb", "google" or "mac".
     */
    public static String getLastLoginType(Context context) {
        return read(context, LAST_LOGIN_TYPE);
    }

    public static String getLoginName(Context context) {
        return read(context, LOGIN_NAME);
    }

    public static String getLoginPassword(Context context) {
        return read(context, LOGIN_PASSWORD);
    }

    public static String getGoogleUserId(Context context) {
        return read(context, GOOGLE_USER_ID);
    }

    public static String getFacebookUserId(Context context) {
        return read(context, FACEBOOK_USER_ID);
    }

    public static String getFacebookBusinessId(Context context) {
        return read(context, FACEBOOK_BUSINESS_ID);
    }

    public static void setFacebookBusinessId(Context context, String businessId) {
        write(context, FACEBOOK_BUSINESS_ID, businessId);
    }

    public static String getFacebookBusinessToken(Context context) {
        return read(context, FACEBOOK_BUSINESS_TOKEN);
    }

    public static void setFacebookBusinessToken(Context context, String businessToken) {
        write(context, FACEBOOK_BUSINESS_TOKEN, businessToken);
    }

    public static String getPartner(Context context) {
        return read(context, PARTNER);
    }

    public static String getAdvertiser(Context context) {
        return read(context, ADVERTISER);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(WAM_PREFS, Context.MODE_PRIVATE);
    }

    private static String read(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void write(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
