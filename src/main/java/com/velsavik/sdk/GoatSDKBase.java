/*
 * Singleton that links Play billing to the SDK's pay flow and keeps the state that ties a purchase
 * result back to its caller. initActivity must run first. It creates the purchase listeners,
 * registers them on GooglePlayBilling, starts billing with the product ids and installs a web
 * dispatcher that can start a purchase query. pay then stores the caller's callback and the
 * current order on those listeners before it opens the Play purchase. Both new and already-owned
 * purchases are tracked as revenue, but only new ones report success to payCallback.
 */
package com.velsavik.sdk;

import android.app.Activity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.event.SDKEventName;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.googleplay.billing.VelsaVikBilling;
import com.velsavik.sdk.googleplay.billing.GooglePlayBilling;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.velsavik.sdk.googleplay.billing.listener.ExistingPurchaseUpdateEventCallback;
import com.velsavik.sdk.googleplay.billing.listener.NewPurchaseUpdateEventCallback;
import com.velsavik.sdk.googleplay.billing.listener.PurchaseErrorEventCallback;
import com.velsavik.sdk.googleplay.billing.listener.PurchaseStateListener;
import com.velsavik.sdk.webview.WebDispatcher;
import com.velsavik.sdk.webview.WebViewDialogManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class GoatSDKBase {
    private static GoatSDKBase INSTANCE = null;
    private NewPurchaseUpdateEventCallback newPurchaseUpdateEventCallback;
    /**
     * Set by each pay call and read by the new-purchase listener when a purchase is valid, so
     * success goes to the callback of the most recent pay; getPayCallback exposes it.
     */
    private GoatIDispatcher<JsonObject> payCallback;

    private PurchaseErrorEventCallback purchaseErrorEventCallback;

    public GoatIDispatcher<JsonObject> getPayCallback() {
        return payCallback;
    }

    public static GoatSDKBase getInstance() {
        if (INSTANCE == null) {
            synchronized (GoatSDKBase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatSDKBase();
                }
            }
        }
        return INSTANCE;
    }

    private GoatSDKBase() {
    }

    public void logVersion() {
        Logger.version("com.velsavik.sdk", "3.0.1");
        Logger.version("com.velsavik.sdk.adid", "1.0.0");
        Logger.version("com.velsavik.sdk.core", "1.0.0");
        Logger.version("com.velsavik.sdk.http", "1.0.0");
        Logger.version("com.velsavik.sdk.base", "1.0.0");
        Logger.version("com.velsavik.sdk.googleplay", "1.0.0");
    }

    public void initActivity(Activity activity, List<String> list) {
        // A null id list becomes an empty one, so create always receives a non-null list.
        if (list == null) {
            list = new ArrayList<>();
        }

        // Purchases that billing reports as already existing are only tracked as revenue. Its open
        // does nothing, and no pay callback is called.
        ExistingPurchaseUpdateEventCallback existingPurchaseUpdateEventCallback = new ExistingPurchaseUpdateEventCallback(activity, new PurchaseStateListener() {
            @Override
            public void open() {
            }

            @Override
            public void valid(GoatPay goatPay) {
                SDKTrackManager.getInstance().trackRevenueEvent(activity, goatPay);
            }
        });

        // Listener for purchases started by pay. open tracks the pay-screen event, and valid
        // tracks revenue and then reports success with an empty JsonObject.
        PurchaseStateListener listener = new PurchaseStateListener() {
            @Override
            public void open() {
                SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.OPEN_PAY_INTERFACE);
            }

            @Override
            public void valid(GoatPay goatPay) {
                SDKTrackManager.getInstance().trackRevenueEvent(activity, goatPay);
                GoatIDispatcherManager.getInstance().onSuccess(payCallback, "Pay Success", new JsonObject());
            }
        };
        // Kept in a field because pay later sets the current order on it.
        newPurchaseUpdateEventCallback = new NewPurchaseUpdateEventCallback(activity, listener);

        purchaseErrorEventCallback = new PurchaseErrorEventCallback(activity);

        GooglePlayBilling googlePlayBilling = GooglePlayBilling.getInstance();
        googlePlayBilling.setExistingPurchasesEventCallback(existingPurchaseUpdateEventCallback);
        googlePlayBilling.setPurchaseUpdateEventCallback(newPurchaseUpdateEventCallback);
        googlePlayBilling.setErrorEventCallback(purchaseErrorEventCallback);

        // All three callbacks are registered before create, which receives the application context
        // rather than the activity.
        googlePlayBilling.create(activity.getApplicationContext(), list);

        WebViewDialogManager.getInstance().setJsIDispatcher(new WebDispatcher() {
            @Override
            public void gtEvent(String data) {
            }

            @Override
            public void jsAskConsume(String data) {
                // The purchase query requested by the web page is posted to the activity's UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayBilling.getInstance().queryPurchases();
                    }
                });
            }

            @Override
            public void rechargeResult(String data) {
            }
        });
    }

    public void consumeLocalPurchase(Activity activity) {
        GooglePlayBilling.getInstance().querySKUs(activity);
        VelsaVikBilling.getInstance().verifyLocalPurchase(activity);
    }

    public void pay(Activity activity, GoatPay goatPay, GoatIDispatcher<JsonObject> callback) {
        // Needs a logged-in user, because the Play order pairs that user's id with goatPay.
        GoatUser user = AuthManager.currentLoginUser(activity);
        GPPay gpPay = new GPPay(user.getUserId(), goatPay);

        this.payCallback = callback;

        // Both listeners get the order before the Play flow starts. The error listener also gets
        // the callback, so failures can reach the caller.
        newPurchaseUpdateEventCallback.setCurrentGoatPay(gpPay);
        purchaseErrorEventCallback.setCurrentGoatPay(gpPay);
        purchaseErrorEventCallback.setApiPayCallback(callback);

        // The retry count is reset and stored local purchases are verified before the new purchase
        // launches.
        VelsaVikBilling.getInstance().resetCurRetryTimes();
        VelsaVikBilling.getInstance().verifyLocalPurchase(activity);

        GooglePlayBilling.getInstance().pay(activity, gpPay);
    }

}
