/*
 * Abstract WebView that configures itself on construction. It tags the user agent, turns on
 * JavaScript and DOM storage, and turns off password saving, scrollbars and caching. It then
 * installs the SDK's WebViewClient, which is handed this instance, and its WebChromeClient, and
 * exposes a JsBridge to page scripts under a fixed name. Subclasses must supply transformUrl,
 * onUrlChanged and onPageReady.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class DefaultWebView extends WebView {
    protected Context context;
    abstract String transformUrl(String url);
    abstract void onUrlChanged(String url);
    abstract void onPageReady();

    /**
     * Cached reflective handle to WebView.addJavascriptInterface, shared by every instance and
     * looked up only on first use.
     */
    static Method addJsInterfaceMethod;
    DefaultWebView(Context context) {
        super(context);
        this.context = context;
        // setupWebView runs before any subclass field initializer or constructor body, so an
        // override of appendSdkUserAgent sees subclass fields still unset.
        setupWebView(context);
    }

    private void resolveAddJsInterface() throws NoSuchMethodException {
        if(addJsInterfaceMethod == null) {
            addJsInterfaceMethod = WebView.class.getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
        }
    }

    /**
     * Accepts only URLs whose parsed scheme is http or https in any letter case, so a scheme of
     * HTTPS passes, while file, a scheme-less relative path, null or an empty string all give
     * false.
     */
    final boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        return SCHEME_HTTP.compareToIgnoreCase(scheme) == 0
                || SCHEME_HTTPS.compareToIgnoreCase(scheme) == 0;
    }

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    private WebChromeClient createChromeClient() {
        return new SdkWebChromeClient();
    }

    private WebViewClient createWebViewClient() {
        return new SdkWebViewClient(this);
    }


    public void appendSdkUserAgent(WebView webView) {
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends to whatever string is current, so calling this twice on one view adds the suffix
        // twice.
        webView.getSettings().setUserAgentString(userAgent + ";GOAT_SDK/1.0.10");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private  void setupWebView(Context context) {

        appendSdkUserAgent(this);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSavePassword(false);

        setHorizontalScrollBarEnabled(false);
        //设置垂直滚动条不可用
        setVerticalScrollBarEnabled(false);

        getSettings().setUseWideViewPort(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        setWebViewClient(createWebViewClient());
        setWebChromeClient(createChromeClient());

        removeJavascriptInterface("searchBoxJavaBridge_");
        addJsInterface(new JsBridge(this), JS_INTERFACE_NAME);


    }


    // 通过反射调用 addJavascriptInterface
    private void addJsInterface(Object object, String name) {

        // Every reflection failure is printed and swallowed, so construction still completes but
        // page scripts get no bridge.
        try {
            resolveAddJsInterface();
            addJsInterfaceMethod.invoke(this, object, name);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private static final String JS_INTERFACE_NAME = "VelsaVik";


}
