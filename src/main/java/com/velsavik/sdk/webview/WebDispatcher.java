package com.velsavik.sdk.webview;

/**
 * Receives what the web page sends through the JS bridge of WebViewDialog.
 */
public interface WebDispatcher {

    void gtEvent(String data);

    void jsAskConsume(String data);

    void rechargeResult(String data);
}
