package com.velsavik.sdk.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Adds the file chooser callback that WebView called before Android 5.0 (it is not part of the
 * public WebChromeClient API); from 5.0 on it calls onShowFileChooser.
 */
public class DefaultWebChromeClient extends WebChromeClient {

    /**
     * Android 4.1 to 4.4. With no chooser the page is answered with no file, so it does not wait.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
