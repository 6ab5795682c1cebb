// Stand-in for the Facebook SDK's CallbackManagerImpl: keeps one callback per request code (a later
// registration for the same code replaces the earlier one) and ignores results for other codes.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** Request codes of the results the SDK's own screens return. */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final int SHARE_REQUEST_CODE = 0xface + 1;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
