package com.velsavik.sdk.firebase.features;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velsavik.sdk.internal.PushTokenManager;

/**
 * Firebase messaging token and Play Services availability.
 */
public class AdditionalFeatures {

    /**
     * The token last refreshed through onNewToken (kept by PushTokenManager) or, before any
     * refresh, the one Firebase holds; "" when there is none yet. Asking Firebase also starts a
     * token fetch when it has none.
     */
    public static String firebaseToken() {
        String token = PushTokenManager.getInstance().getPushToken();
        if (TextUtils.isEmpty(token)) {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            token = instanceId != null ? instanceId.getToken() : null;
        }
        return token != null ? token : "";
    }

    /**
     * Lets Play Services prompt the user to install, update or enable itself when needed.
     */
    public static void makeGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }
}
