/*
 * Shows a full-screen dialog that hosts a web view with a thin progress bar along its top, and
 * links page script to native code. Script-callable methods on the web view close the dialog, go
 * back, and pass payment results, events and consume requests to a dispatcher. Login, device and
 * role data reach the page in two ways: as global variables injected after each title on support
 * pages, and as a JSON object returned and pushed by jsAskInfo. The chrome client keeps pageUrl
 * current, and the support-origin check relies on it. File chooser callbacks stay pending until
 * the host forwards onActivityResult.
 */
package com.velsavik.sdk.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.core.R;
import com.velsavik.sdk.storage.ConfigStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewDialog extends DefaultDialog {

    /**
     * Request codes that onActivityResult uses to pick which pending callback, the single-URI one
     * or the URI-array one, gets the chosen file.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 5173;
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 5174;

    /**
     * Each callback is held from the chooser launch until onActivityResult delivers a result and
     * clears it.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallback5;

    private WebView webview;
    private ProgressBar mProgressBar;
    private WebDispatcher jsIDispatcher;
    private GoatRole goatRole;
    private String sdkVersion;
    private String requestJsString;
    private String userId;
    /**
     * Bound to the main looper, so work posted from the script bridge thread runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * Written by the chrome client on the UI thread and read in jsAskInfo on the bridge thread,
     * which is why it is volatile.
     */
    private volatile String pageUrl;

    public WebViewDialog(final Activity activity, String userId, WebDispatcher jsIDispatcher) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;

        // makeJsVars reads the activity field, so it must run after the assignment above.
        this.requestJsString = makeJsVars(userId);
        this.jsIDispatcher = jsIDispatcher;
        this.webview = createWebView(activity, activity.getWindow().getDecorView());
        mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // A horizontal bar 5 pixels high across the full width.
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
        Drawable drawable = activity.getResources().getDrawable(R.drawable.goat_custom_web_progress);
        mProgressBar.setProgressDrawable(drawable);
        // Added as a child of the web view, so it sits over the top of the page.
        webview.addView(mProgressBar);
        setContentView(webview);

        AndroidBug5497Workaround.assistWebView(webview);

        setCancelable(true);
        // Field initializers run before the constructor body, so webChromeClient is already built
        // here.
        webview.setWebChromeClient(webChromeClient);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the manager's references to both dialogs, whichever one was dismissed.
        WebViewDialogManager.getInstance().destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hide-bars flags on every focus change, so they take effect again when the
        // window regains focus. From KitKat the sticky immersive flag is used; older versions fall
        // back to low profile.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Loading starts before the dialog is shown.
     */
    public void openUrl(String dialogUrl) {
        webview.loadUrl(dialogUrl);
        show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context, View parent) {
        final WebView webView = new DefaultWebView(context) {

            // Methods marked @JavascriptInterface run on the web view's bridge thread, not the UI
            // thread.
            @JavascriptInterface
            public void close() {
                WebViewDialog.this.dismiss();
            }

            @JavascriptInterface
            public void jsAskBack(String args) {
                // The argument is ignored; mGoBack moves the navigation onto the main thread.
                mGoBack();
            }

            @JavascriptInterface
            public String jsAskInfo(String args) {
                // Pages from any other origin get an empty string instead of the token and device
                // data.
                if (!isCsPage(pageUrl)) {
                    return "";
                }
                // Returns the JSON to the caller and also posts a call to the page's sendJSInfo
                // function with the same data.
                return sendJSInfo(args, handler, webview);
            }

            @JavascriptInterface
            public void rechargeResult(String result) {
                // The dispatcher is null for dialogs opened through WebViewDialogManager.openUrl,
                // so these calls are dropped there.
                if (jsIDispatcher != null) {
                    jsIDispatcher.rechargeResult(result);
                }
            }

            @JavascriptInterface
            public void gtEvent(String event) {
                if (jsIDispatcher != null) {
                    jsIDispatcher.gtEvent(event);
                }
            }

            @JavascriptInterface
            public void jsAskConsume(final String transactionId) {
                if (jsIDispatcher != null) {
                    jsIDispatcher.jsAskConsume(transactionId);
                }
            }
        };
        return webView;
    }

    /**
     * Compares only scheme and host, ignoring case, port and path. A page on the same host in a
     * different case and at a different path matches, while the same host over another scheme does
     * not. A null page URL, missing config, missing support URL or support URL without a host
     * gives false.
     */
    private boolean isCsPage(String url) {
        if (url == null || ConfigStorage.getCfg() == null || ConfigStorage.getCfg().getCsUrl() == null) {
            return false;
        }
        Uri csUri = Uri.parse(ConfigStorage.getCfg().getCsUrl());
        Uri pageUri = Uri.parse(url);
        return csUri.getHost() != null && csUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && csUri.getScheme() != null && csUri.getScheme().equalsIgnoreCase(pageUri.getScheme());
    }

    /**
     * Runs on the main looper because web view navigation must happen on the UI thread. When there
     * is no history left, the dialog closes instead.
     */
    private void mGoBack() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * The host must forward its results here. Each callback is cleared after delivery, so it is
     * answered at most once, and a request code that matches neither constant is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == mFilePathCallback) {
                return;
            }
            // Null when the user cancelled or no intent came back.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mFilePathCallback.onReceiveValue(result);
            mFilePathCallback = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (null == mFilePathCallback5) {
                return;
            }
            // parseResult exists only from Lollipop. Below that, the array callback is cleared
            // without being called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                mFilePathCallback5.onReceiveValue(result);
            }
            mFilePathCallback5 = null;
        }
    }

    /**
     * Both values are read only by sendJSInfo. Without this call sdkVersion stays null and the
     * role keys are left out.
     */
    public void setGoatRole(GoatRole goatRole, String sdkVersion) {
        this.goatRole = goatRole;
        this.sdkVersion = sdkVersion;
    }

    private DefaultWebChromeClient webChromeClient = new DefaultWebChromeClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(final WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A previous pending callback is answered with null first, so the web view is not left
            // waiting on it.
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
                mFilePathCallback5 = null;
            }
            mFilePathCallback5 = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            // Replaces whatever type the params asked for, limiting the picker to images.
            intent.setType("image/*");
            try {
                activity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                // Clearing the callback and returning false reports that no chooser was shown.
                mFilePathCallback5 = null;
                return false;
            } catch (Exception e) {
                mFilePathCallback5 = null;
                return false;
            }
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The legacy path ignores acceptType and capture and lets the user pick any file type.
            mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            try {
                activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Refreshed on every progress tick, so jsAskInfo checks the page that is loading now.
            pageUrl = view.getUrl();
            if (newProgress == 100) {
                // Hidden at 100. The next load that reports less than 100 makes it visible again.
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Re-inject the session variables into each loaded customer service page
            pageUrl = view.getUrl();
            if (isCsPage(pageUrl)) {
                // The javascript: URL runs in the page and defines the globals built by
                // makeJsVars.
                view.loadUrl(requestJsString);
            }
        }
    };


    /**
     * Builds a javascript: URL that declares globals authorization, userId, deviceType, deviceId,
     * language, gameId, appId and advertisingId. The values come from the login token, device info
     * and manifest metadata, each wrapped in single quotes. uid is the value passed to the
     * constructor, not the login user's id.
     */
    private String makeJsVars(String uid) {

        String token = AuthManager.currentLoginUser(activity).getToken();
        String deviceType = "android";
        String adid = Device.get(Device.Info.ADVERTISING_ID);
        String deviceId = Device.get(Device.Info.DEVICE_ID);
        String language = Device.get(Device.Info.LANGUAGE);

        MetaData metaData = MetaData.getInstance(activity);
        String gameId = metaData.getGameId();
        String appId = metaData.getValue("GOAT_APP_ID");
        if (TextUtils.isEmpty(appId)) {
            // An empty GOAT_APP_ID metadata value falls back to the package name, and sendJSInfo
            // does the same.
            appId = activity.getPackageName();
        }


        String jsJavascript = "javascript:var authorization=('" + token + "');" + "var userId =('" + uid + "');" + "var deviceType =('" + deviceType + "');"
                + "var deviceId =('" + deviceId + "');";
        jsJavascript += "var language =('" + language + "');"
                + "var gameId=('" + gameId + "');"
                + "var appId=('" + appId + "');"
                + "var advertisingId='" + adid + "'";
        return jsJavascript;
    }


    /**
     * Collects token, device, metadata and optional role values into a flat map of strings and
     * serializes it as one JSON object. The string is returned at once, while the page call runs
     * later on the UI thread. Because the JSON is inserted unquoted, the page function receives it
     * as an object literal.
     */
    private String sendJSInfo(String args, Handler handler, final WebView webView) {
        if (webView == null) {
            return "";
        }
        String token = AuthManager.currentLoginUser(activity).getToken();
        String deviceModel = Build.MODEL;
        String deviceSystem = Build.VERSION.RELEASE;
        String adid = Device.get(Device.Info.ADVERTISING_ID);
        String ip = Device.get(Device.Info.IP);
        String deviceId = Device.get(Device.Info.DEVICE_ID);
        String androidId = Device.get(Device.Info.ANDROID_ID);
        String language = Device.get(Device.Info.LANGUAGE);
        String version = Device.get(Device.Info.VERSION_NAME);
        // Whole seconds since the epoch: 12345678 ms becomes "12345".
        String timestamp = System.currentTimeMillis() / 1000 + "";

        MetaData metaData = MetaData.getInstance(activity);
        String gameId = metaData.getValue(MetaData.MetaDataKey.GOAT_GAME_ID);
        String platform = metaData.getValue(MetaData.MetaDataKey.GOAT_PLATFORM);
        String appId = metaData.getValue("GOAT_APP_ID");
        if (TextUtils.isEmpty(appId)) {
            appId = activity.getPackageName();
        }

        // A HashMap, so the key order in the JSON is not fixed.
        Map<String, String> jsMap = new HashMap<>();
        jsMap.put("apiversion", "v2");
        jsMap.put("authorization", token);
        jsMap.put("deviceType", "android");
        jsMap.put("deviceId", deviceId);
        jsMap.put("androidId", androidId);
        jsMap.put("advertisingId", adid);
        jsMap.put("language", language);
        jsMap.put("deviceName", deviceModel);
        jsMap.put("deviceOsVersion", deviceSystem);
        jsMap.put("ip", ip);
        jsMap.put("timestamp", timestamp);
        jsMap.put("appVersion", version);
        jsMap.put("sign", "");
        jsMap.put("oaid", "");
        jsMap.put("serial", "serial");
        jsMap.put("sdkVersion", sdkVersion);
        jsMap.put("gameId", gameId);
        jsMap.put("platform", platform);
        jsMap.put("appId", appId);
        jsMap.put("cid", "0");
        jsMap.put("aid", "0");
        jsMap.put("oid", "0");
        // Taken from the current login, so it can differ from the uid given to makeJsVars.
        jsMap.put("userId", AuthManager.currentLoginUser(activity).getUserId());

        // Without a role the five role and server keys are missing from the JSON altogether. The
        // level is turned into a string by concatenation.
        if (goatRole != null) {
            jsMap.put("roleId", goatRole.getGoatRoleId());
            jsMap.put("roleName", goatRole.getGoatRoleName());
            jsMap.put("roleLevel", goatRole.getGoatRoleLevel() + "");
            jsMap.put("serverId", goatRole.getGoatServerId());
            jsMap.put("serverName", goatRole.getGoatServerName());
        }

        final String userInfo = new JSONObject(jsMap).toString();

        Log.e("WebView", "sendJSInfo");
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("WebView", "sendJSInfo : handler");
                        webView.loadUrl("javascript:sendJSInfo(" + userInfo + ")");
                    }
                });
            }
        });
        return userInfo;
    }
}
