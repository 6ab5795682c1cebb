package com.velsavik.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that exposes itself to the page as "VelsaVik": the @JavascriptInterface methods a
 * subclass declares are what the page can call.
 */
public class DefaultWebView extends WebView {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public DefaultWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this view rather than in a browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(this, "VelsaVik");
    }
}
