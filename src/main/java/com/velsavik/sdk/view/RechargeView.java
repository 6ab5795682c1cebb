/*
 * Activity that hosts the payment page for one GoatPayEntity. createIntent records the entity in a
 * static field and puts a pay URL, built from the session, the game info and the entity, into the
 * intent extras. onCreate hands those extras to PayFragmentFactory and adds the resulting fragment
 * over the content view. Payment results arriving through PayResultListener, and the back key, are
 * posted to the main looper as ResultTask and DismissTask. PayWebHelper holds static helpers for a
 * WebView: the Referer header, a script defining session values as page globals, the PayJsBridge
 * registration, and URL loading.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.ContextHolder;
import com.velsavik.sdk.internal.GameInfo;
import com.velsavik.sdk.internal.UserSession;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.LocaleHelper;
import com.velsavik.sdk.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

public class RechargeView extends FragmentActivity implements PayResultListener {
    /**
     * Bound to the main looper, so results and dismissal run on the UI thread whichever thread the
     * listener callbacks arrive on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only one pending entity is held; each createIntent call overwrites the previous one.
     */
    static GoatPayEntity pendingPayEntity;

    @Override
    public void onRechargeResult(int ret, String resultJson) {
        postResult(ret, resultJson);
    }

    public void postResult(int ret, String result) {

        // Delivery is deferred: ResultTask receives this activity, the code and the text, and runs
        // later on the main thread.
        mainHandler.post(new ResultTask(this, ret, result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment hostFragment = PayFragmentFactory.newInstance(getIntent().getExtras());
        getFragmentManager().beginTransaction().
                add(android.R.id.content, hostFragment, hostFragment.getTag()).
                commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports code 1 with the text cancel, then schedules dismissal; returning false
            // leaves the key event unconsumed.
            postResult(1, "cancel");
            postDismiss(true);
        }
        return false;
    }


    @Override
    public void onDismissed(boolean hasResult) {
        postDismiss(hasResult);
    }


    public void postDismiss(boolean hasResult){

        mainHandler.post(new DismissTask(this));
    }


    public static Intent createIntent(Activity fromAct, GoatPayEntity entity) {
        // A null entity yields a null intent and leaves pendingPayEntity unchanged, so callers
        // must check before starting the activity.
        if(entity == null){
            return null;
        }
        RechargeView.pendingPayEntity = entity;
        Intent intent = new Intent(fromAct, RechargeView.class);
        // The full URL, parameters included, travels as a string extra under this key.
        intent.putExtra("RechargeView.puf", PayWebHelper.buildPayUrl(entity));
        return intent;
    }

    static class PayWebHelper{

        static HashMap<String, String> refererHeaders() {
            HashMap<String, String> mRefererHead = new HashMap<>();
            // A new map is built on each call, carrying the session's base pay URL as the Referer.
            mRefererHead.put("Referer", UserSession.getInstance().getPayUrl());
            return mRefererHead;
        }

        static String buildInjectScript(){
            String uuid = UserSession.getInstance().getUuid();
            String gameId = GameInfo.getInstance().getGameId();
            String userId = UserSession.getInstance().getUserId();
            String language = LocaleHelper.getLanguage();
            String packageName = AppUtils.getPackageName(ContextHolder.getInstance().getContext());
            String authorization = UserSession.getInstance().getAuthorization();
            String androidId = LocaleHelper.getAndroidId(ContextHolder.getInstance().getContext());
            String advertisingId = UserSession.getInstance().getAdvertisingId();
            // Builds a javascript: URL that, when loaded, declares eight page globals; each value
            // is spliced between single quotes exactly as it is, with no encoding.
            String jsString ="javascript:var uuid=('" + uuid + "');var gameId=('" + gameId
                    + "');var userId=('" + userId + "');var language=('" + language
                    + "');var packageName=('" + packageName + "');var authorization=('" + authorization
                    + "');var androidId=('" + androidId
                    + "');var advertisingId='" + advertisingId
                    + "'";
            return jsString;
        }


        @SuppressLint("DefaultLocale")
        private static String buildPayUrl(GoatPayEntity entity) {
            String userId = UserSession.getInstance().getUserId();
            String authorization = UserSession.getInstance().getAuthorization();
            String gameId = GameInfo.getInstance().getGameId();
            String language = LocaleHelper.getLanguage();
            String platform = GameInfo.getInstance().getPlatform();
            String amount = entity.getAmount() + "";
            String skuDesc = entity.getSkuDesc();
            String packageName = AppUtils.getPackageName(ContextHolder.getInstance().getContext());
            // Values are encoded in turn inside one try, so if one throws, for example on a null
            // value, it and every later value stay unencoded while the earlier ones are already
            // encoded.
            try {
                userId = URLEncoder.encode(userId, "UTF-8");
                authorization = URLEncoder.encode(authorization, "UTF-8");
                gameId = URLEncoder.encode(gameId, "UTF-8");
                language = URLEncoder.encode(language, "UTF-8");

                platform = URLEncoder.encode(platform, "UTF-8");
                amount = URLEncoder.encode(amount, "UTF-8");
                skuDesc = URLEncoder.encode(skuDesc, "UTF-8");
                packageName = URLEncoder.encode(packageName, "UTF-8");

            } catch (Exception e) {
                Logger.error(e.getMessage(), e);
            }

            StringBuilder sb = new StringBuilder();
            sb.append(UserSession.getInstance().getPayUrl());
            // A base that already has a query gets the parameters after an ampersand, otherwise
            // after a question mark: pay?src=1 becomes pay?src=1&userId=…, and pay becomes
            // pay?userId=…; the package name is sent as appId.
            if (UserSession.getInstance().getPayUrl().contains("?")) {
                sb.append(String.format("&userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuDesc=%s&appId=%s",
                        userId, authorization, gameId, language, platform, amount, skuDesc, packageName));
            } else {
                sb.append(String.format("?userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuDesc=%s&appId=%s",
                        userId, authorization, gameId, language, platform, amount, skuDesc, packageName));
            }
            return sb.toString();
        }

        @SuppressLint("SetJavaScriptEnabled")
        static void injectJsBridge(WebView webview,PayResultListener lis){

            webview.getSettings().setJavaScriptEnabled(true);
            webview.removeJavascriptInterface("searchBoxJavaBridge_");
            try {
                // The lookup is made on the view's runtime class; a missing method, bad arguments
                // or a failed call are only printed, leaving the page without the android bridge.
                Method method = webview.getClass().getDeclaredMethod("addJavascriptInterface", Object.class, String.class);
                if(method != null){
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    // The bridge wraps the listener passed in and is exposed to scripts under the
                    // name android.
                    PayJsBridge payJsBridge = new PayJsBridge(lis);
                    method.invoke(webview,payJsBridge, "android");
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        static void loadPayUrl(WebView webView, String payUrl){

            Logger.debug("RechargeView", "url:"+payUrl);
            // The session's base pay URL goes out as the Referer with this request.
            webView.loadUrl(payUrl, refererHeaders());

        }

    }



}
