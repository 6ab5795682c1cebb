package com.velsavik.sdk.adjust.features;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

/**
 * Thin wrappers over the Adjust SDK's device and push features.
 */
public class AdditionalFeatures {

    /**
     * Last Google advertising id Adjust has reported; "" until the first read arrives.
     */
    private static volatile String googleAdId = "";

    /**
     * Null or empty until Adjust has an id for this install.
     */
    public static String adjustId() {
        return Adjust.getAdid();
    }

    public static void pushToken(Context context, String pushToken) {
        Adjust.setPushToken(pushToken, context);
    }

    /**
     * Adjust reads the id asynchronously, so each call asks for a fresh read and returns the value
     * cached by the previous one.
     */
    public static String googleAdId(Context context) {
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String id) {
                if (id != null) {
                    googleAdId = id;
                }
            }
        });
        return googleAdId;
    }

    public static String amazonAdId(Context context) {
        return Adjust.getAmazonAdId(context);
    }
}
