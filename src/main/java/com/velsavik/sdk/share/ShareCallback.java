package com.velsavik.sdk.share;

/**
 * The outcome of a share.
 */
public interface ShareCallback {

    void onSuccess(String msg);

    void onFailure(String msg);
}
