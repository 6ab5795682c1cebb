package com.velsavik.sdk.common.interfaces;

/**
 * A dispatcher that receives the outcome of a call: a success with its data, a failure reported
 * by the server (code and message), or an error raised on the way.
 */
public interface GoatIDispatcherCallback<T> extends GoatIDispatcher<T> {

    void onSuccess(String msg, T data);

    void onFailure(int code, String msg);

    void onError(Exception e);
}
