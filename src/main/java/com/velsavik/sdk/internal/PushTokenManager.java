package com.velsavik.sdk.internal;

import android.content.Context;

import com.velsavik.sdk.adjust.GoatAdjust;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.ContextManager;

/**
 * Keeps the latest FCM token handed over by onNewToken, so the next token upload sends it, and
 * passes it on to Adjust (uninstall tracking).
 */
public class PushTokenManager {
    private static final String PUSH_TOKEN_KEY = "goat_push_token";
    private static volatile PushTokenManager INSTANCE;

    private volatile String pushToken;

    private PushTokenManager() {
    }

    public static PushTokenManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PushTokenManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PushTokenManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A null context means the application context from ContextManager.
     */
    public void updatePushToken(Context context, String token) {
        Context ctx = context != null ? context : ContextManager.getApplicationContext();
        pushToken = token;
        Cache.getInstance().getFileCache(ctx).writeString(PUSH_TOKEN_KEY, token);
        GoatAdjust.pushToken(ctx, token);
    }

    /**
     * The kept token, also across launches; "" when no refresh has been received.
     */
    public String getPushToken() {
        if (pushToken == null) {
            pushToken = Cache.getInstance().getFileCache(ContextManager.getApplicationContext())
                    .readString(PUSH_TOKEN_KEY, "");
        }
        return pushToken;
    }
}
