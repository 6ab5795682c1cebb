package com.velsavik.sdk.common.interfaces;

/**
 * For callers that only care about success: failures and errors are dropped.
 */
public abstract class GoatIDispatcherSuccess<T> implements GoatIDispatcherCallback<T> {

    @Override
    public void onFailure(int code, String msg) {
    }

    @Override
    public void onError(Exception e) {
    }
}
