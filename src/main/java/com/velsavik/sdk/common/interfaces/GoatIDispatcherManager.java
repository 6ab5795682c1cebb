package com.velsavik.sdk.common.interfaces;

/**
 * Hands results to a dispatcher. GoatIDispatcher has no methods, so only a GoatIDispatcherCallback
 * can receive them; a null dispatcher is ignored. Calls are made directly on the caller's thread
 * (HTTP results already arrive on the main thread).
 */
public class GoatIDispatcherManager {

    private static final GoatIDispatcherManager INSTANCE = new GoatIDispatcherManager();

    private GoatIDispatcherManager() {
    }

    public static GoatIDispatcherManager getInstance() {
        return INSTANCE;
    }

    public <T> void onSuccess(GoatIDispatcher<T> d, String msg, T data) {
        if (d instanceof GoatIDispatcherCallback) {
            ((GoatIDispatcherCallback<T>) d).onSuccess(msg, data);
        }
    }

    public void onFailure(GoatIDispatcher<?> d, int code, String msg) {
        if (d instanceof GoatIDispatcherCallback) {
            ((GoatIDispatcherCallback<?>) d).onFailure(code, msg);
        }
    }

    public void onError(GoatIDispatcher<?> d, Exception e) {
        if (d instanceof GoatIDispatcherCallback) {
            ((GoatIDispatcherCallback<?>) d).onError(e);
        }
    }
}
