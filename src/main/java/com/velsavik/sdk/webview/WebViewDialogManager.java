/*
 * Lazily created singleton that builds and tracks two web view dialogs: one for the configured
 * support page and one for arbitrary web URLs. The SDK version and dispatcher are set on it
 * beforehand and passed to the support dialog. The host forwards activity results, which go to
 * both dialogs. WebViewDialog.dismiss calls destroy to drop both references.
 */
package com.velsavik.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.storage.ConfigStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewDialogManager {

    private WebViewDialog csDialog;
    private WebViewDialog urlDialog;
    private static WebViewDialogManager INSTANCE;
    private String sdkVersion;
    private WebDispatcher jsIDispatcher;

    private WebViewDialogManager() {

    }

    /**
     * Creates the instance on the first call, checking again inside the lock so concurrent first
     * calls share one instance.
     */
    public static WebViewDialogManager getInstance() {

        if (INSTANCE == null) {
            synchronized (WebViewDialogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WebViewDialogManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setJsIDispatcher(WebDispatcher jsIDispatcher) {
        this.jsIDispatcher = jsIDispatcher;
    }

    /**
     * Needs loaded config, otherwise it only shows a toast. sdkVersion reaches the dialog only
     * when a role is given. The query is built from three entries, for example
     * language=en&sdkVersion=3&target=gb, in HashMap order.
     */
    public void openCs(Activity activity, GoatUser user, GoatRole role) {
        if (ConfigStorage.getCfg() == null) {
            Toast.makeText(activity, "Url is invalid, Please restart your game", Toast.LENGTH_LONG).show();
            return;
        }
        csDialog = new WebViewDialog(activity, user.getUserId(), jsIDispatcher);
        if (role != null) {
            csDialog.setGoatRole(role, sdkVersion);
        }
        HashMap<String, String> params = new HashMap<>(8);
        params.put("language", Device.get(Device.Info.LANGUAGE));
        params.put("sdkVersion", sdkVersion);
        params.put("target", "gb");

        String targetUrl = ConfigStorage.getCfg().getCsUrl() + "?" + mapToString(params);
        Log.i("WebView", "CS URL : " + targetUrl);
        csDialog.openUrl(targetUrl);
    }

    public void openUrl(Activity activity, String url) {
        // Strings that do not match the web URL pattern are ignored silently.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            return;
        }
        // Empty user id and a null dispatcher, so payment and event calls from the page go
        // nowhere.
        urlDialog = new WebViewDialog(activity, "", null);
        urlDialog.openUrl(url);
    }

    /**
     * Both dialogs get every result and each checks the request code itself. Only a dialog with a
     * matching pending callback acts on it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (csDialog != null) {
            csDialog.onActivityResult(requestCode, resultCode, intent);
        }
        if (urlDialog != null) {
            urlDialog.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void destroy() {
        csDialog = null;
        urlDialog = null;
    }

    /**
     * Joins entries as key=value pairs, each prefixed with "&", then drops the first "&". The map
     * must not be empty, because substring(1) on an empty builder throws.
     */
    private String mapToString(HashMap<String, String> map) {

        StringBuilder data = new StringBuilder();
        Set<Map.Entry<String, String>> sets = map.entrySet();
        for (Map.Entry<String, String> entry : sets) {
            data.append("&");
            data.append(entry.getKey());
            data.append("=");
            data.append(entry.getValue());
        }
        return data.substring(1);
    }

}
