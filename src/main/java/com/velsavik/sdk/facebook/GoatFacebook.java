package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.facebook.analytics.TrackEvent;
import com.velsavik.sdk.facebook.authentication.FacebookSignIn;
import com.velsavik.sdk.facebook.share.FacebookShare;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.SharePicture;
import com.google.gson.JsonObject;

/**
 * GOAT Facebook SDK
 * Provide single sign-on with Facebook and analytics function
 */
public class GoatFacebook {

    public static final String TAG = "plugin-facebook";

    /**
     * Initialize the Facebook SDK.
     *
     * @param context  The Application Context
     * @param isDebuggable If true, the SDK will print the log
     */
    public static void init(Context context, boolean isDebuggable) {
        FacebookSdk.setIsDebugEnabled(isDebuggable);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The cast requires the Application itself; passing an Activity context throws
        // ClassCastException.
        AppEventsLogger.activateApp((Application) context);

        // log GT version
        String sdkName = "com.velsavik.sdk.facebook";
        String sdkVersion = "3.0.1";
        // Logged under the GT_VERSION tag as "name:version", for example
        // com.velsavik.sdk.facebook:3.0.1.
        Log.i("GT_VERSION", String.format("%s:%s", sdkName, sdkVersion));
    }

    // ====================================================
    // =================== Event Analytics ================
    // ====================================================

    /**
     * Track ordinary events, such as user completing the tutorial.
     *
     * @param context    The Activity Context
     * @param eventName  The name of the event to be logged to Facebook
     */
    public static void trackEvent(Context context, String eventName) {
        // Null or empty names fail fast instead of reaching the logger.
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance(context).trackEvent(eventName);
    }

    /**
     * Track revenue events, such as user pay for the subscription.
     *
     * @param context  The Activity Context
     * @param amount    The revenue of the event
     * @param currency  The currency of the revenue-An ISO-4217 currency code
     */
    public static void trackRevenueEvent(Context context, double amount, String currency) {
        // Only an amount of exactly zero is rejected; negative amounts pass. An unknown currency
        // code is not checked here, but it makes Currency.getInstance throw later.
        if (amount == 0 || TextUtils.isEmpty(currency)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance(context).trackRevenueEvent(amount, currency);
    }

    /**
     * Obtain facebook Access Token.
     * Initiate the login request, and the user authorizes to log in. Return the Token after logging in.
     *
     * @param activity  The Activity Context
     * @param id        Facebook ID
     * @param callback  Sign in result callback
     */
    public static void login(Activity activity, String id,
                             FacebookSignIn.SignInCallback callback) {
        // Checked before the sign-in singleton is touched, so an empty id never starts a login.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Facebook init is failure because facebook ID is empty");
        }
        FacebookSignIn.getInstance().login(activity, id, callback);
    }


    /**
     * Share pictures to Facebook
     *
     * @param activity  The Activity Context
     * @param picture   The specific information of the share
     * @param callback  Share result callback
     */
    public static void share(Activity activity, SharePicture picture, ShareCallback callback) {
        FacebookShare.getInstance().share(activity, picture, callback);
    }

    /**
     * Request facebook for a BusinessId
     *
     * @param activity  The Activity Context
     * @param callback  Request result callback
     */
    public static void requestBusinessId(Activity activity, FacebookSignIn.FetchAppsCallback callback) {
        FacebookSignIn.getInstance().requestBusinessId(activity, callback);
    }

    /**
     * Request facebook for a GetBusinessToken
     *
     * @param activity   The Activity Context
     * @param businessId BusinessId of the Game
     * @param payload    Complete Token Request
     * @param callback   Request result callback
     */
    public static void requestBusinessToken(Activity activity, String businessId, JsonObject payload,
                                            FacebookSignIn.SignInCallback callback) {
        FacebookSignIn.getInstance().requestBusinessToken(activity, businessId, payload, callback);
    }

    /**
     * Handle the callback of GoatFacebook module:login、share and get BusinessId,
     * Must be called in Activity's onActivityResult method
     *
     * @param requestCode  The request code used to start this method
     * @param resultCode   Fixed value: Activity.RESULT_OK、Activity.RESULT_CANCELED
     * @param data         Information of the result of this function
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both handlers, sign-in first, whichever module started the request.
        FacebookSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
