package com.velsavik.sdk.webview;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's web dialogs; the theme decides how the window is shown (fullscreen for WebViewDialog).
 */
public class DefaultDialog extends Dialog {

    public DefaultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
