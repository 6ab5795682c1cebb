/*
 * Wraps the Play Billing library in one process-wide object that loads in-app product details,
 * starts purchases, consumes completed purchases and reports results through three callback
 * fields. create() must run first, because it builds the BillingClient that the query, pay,
 * purchase-query and destroy paths all use. querySKUs, pay and queryPurchases each connect on
 * demand when the client is not ready, and each starts again on disconnection. Product details are
 * cached in a map keyed by product id, filled by skuDetailsResponse and read by launchBillingFlow
 * and getSkuDetails. Purchases are reported only after a successful consume, and every failure
 * reaches the error callback as a BillingError.
 */
package com.velsavik.sdk.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.hud.KProgressHUD;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.velsavik.sdk.googleplay.billing.listener.ErrorEventCallback;
import com.velsavik.sdk.googleplay.billing.listener.PurchaseUpdateEventCallback;
import com.velsavik.sdk.googleplay.billing.utils.PriceUtils;
import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the client's purchase listener in create(), so the outcome of every flow started
 * by launchBillingFlow comes back to onPurchasesUpdated here.
 */
public class GooglePlayBilling implements PurchasesUpdatedListener {
    public static final String TAG = "GPB3";

    /**
     * Stays null until create() builds it, so create() must come before querySKUs, pay,
     * queryPurchases or destroy.
     */
    private BillingClient billingClient;
    // init value
    private static volatile GooglePlayBilling INSTANCE;
    /**
     * Holds the caller's list by reference, not a copy, and doPay appends missing product ids to
     * it, so the caller's list grows as well.
     */
    private List<String> skuLists;
    /**
     * Cache of product details keyed by product id. skuDetailsResponse only adds ids that are
     * absent and nothing removes entries, so the first details stored for an id stay for the life
     * of the instance.
     */
    private final Map<String, SkuDetails> skusWithSkuDetails = new HashMap<>();

    /**
     *  single instance
     * @return self
     */
    public static GooglePlayBilling getInstance(){
        // Double-checked locking: the unlocked check avoids synchronizing on every call, and the
        // volatile field makes a fully built instance visible to other threads.
        if (INSTANCE == null) {
            synchronized (GooglePlayBilling.class) {
                if (null == INSTANCE) {
                    INSTANCE = new GooglePlayBilling();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Private, so getInstance() is the only way to obtain the object.
     */
    private GooglePlayBilling() {

    }
    /**
     * Receives each newly bought purchase after it is consumed; launchBillingFlow also calls its
     * showPayUI, so it must be set before pay().
     */
    private PurchaseUpdateEventCallback purchaseUpdateEventCallback;
    /**
     * The callback for purchase result
     * @param purchaseUpdateEventCallback The callback for purchase result
     */
    public void setPurchaseUpdateEventCallback(final PurchaseUpdateEventCallback purchaseUpdateEventCallback) {
        this.purchaseUpdateEventCallback = purchaseUpdateEventCallback;
    }



    /**
     * Receives each purchase found by queryPurchases() after it is consumed.
     */
    private PurchaseUpdateEventCallback existingPurchasesEventCallback;
    /**
     * The callback for query result
     * @param existingPurchasesEventCallback callback
     */
    public void setExistingPurchasesEventCallback(final PurchaseUpdateEventCallback existingPurchasesEventCallback) {
        this.existingPurchasesEventCallback = existingPurchasesEventCallback;
    }

    /**
     * Receives a BillingError from every failing setup, query, purchase and consume path, so it
     * should be set before any of them runs.
     */
    private ErrorEventCallback errorEventCallback;
    /**
     * The callback for error
     * @param errorEventCallback error callback
     */
    public void setErrorEventCallback(final ErrorEventCallback errorEventCallback) {
        this.errorEventCallback = errorEventCallback;
    }

    /**
     * create sku list , at the same time , need to call at the first time
     * @param activity current running activity
     * @param skuLists sku list , cannot be null or empty
     */
    public void create(@NonNull Context activity, @NonNull  List<String> skuLists) {
        // Replaces any earlier product list; the builder registers this object as the purchase
        // listener, and the library requires pending purchases to be enabled before it will build
        // the client.
        this.skuLists = skuLists;
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * set sku list , query skus
     * @param activity current running activity
     * @param skuLists sku list , cannot be null or empty
     */
    public void querySKUs(@NonNull final Activity activity, @NonNull  List<String> skuLists) {
        // Stores the new list, then runs the same connect-and-query path as the single-argument
        // overload.
        this.skuLists = skuLists;
        querySKUs(activity);
    }

    /**
     *
     * @return map of the local sku details
     */
    @NonNull
    public Map<String, GoatSku> getSkuDetails() {
        // Builds a fresh map on each call, sized to the cache, copying every cached SkuDetails
        // into a new GoatSku, so edits to the result never touch the cache.
        Map<String, GoatSku> skuMap = new HashMap<>((skusWithSkuDetails.size()));
        for(Map.Entry<String,SkuDetails> skuDetailEntry: skusWithSkuDetails.entrySet()){
            GoatSku goatSku = new GoatSku();
            SkuDetails skuDetails = skuDetailEntry.getValue();
            goatSku.setDescription(skuDetails.getDescription());
            goatSku.setFreeTrialPeriod(skuDetails.getFreeTrialPeriod());
            goatSku.setIntroductoryPriceAmountMicros(skuDetails.getIntroductoryPriceAmountMicros());
            goatSku.setIntroductoryPrice(skuDetails.getIntroductoryPrice());
            goatSku.setIconUrl(skuDetails.getIconUrl());
            goatSku.setIntroductoryPriceCycles(skuDetails.getIntroductoryPriceCycles());
            goatSku.setIntroductoryPricePeriod(skuDetails.getIntroductoryPricePeriod());
            goatSku.setOriginalJson(skuDetails.getOriginalJson());
            goatSku.setOriginalPrice(skuDetails.getOriginalPrice());
            goatSku.setOriginalPriceAmountMicros(skuDetails.getOriginalPriceAmountMicros());
            goatSku.setPrice(skuDetails.getPrice());
            goatSku.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
            goatSku.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
            goatSku.setSku(skuDetails.getSku());
            goatSku.setSubscriptionPeriod(skuDetails.getSubscriptionPeriod());
            goatSku.setType(skuDetails.getType());
            goatSku.setTitle(skuDetails.getTitle());
            // The local price is computed by PriceUtils from the formatted price string and its
            // currency code, not read from the library.
            goatSku.setLocalPrice(PriceUtils.getTransferPrice(skuDetails.getPrice(),skuDetails.getPriceCurrencyCode()));
            skuMap.put(skuDetailEntry.getKey(),goatSku);
        }
        return skuMap;
    }



    /**
     * Source-only marker whose string constants tell skuDetailsResponse what to do after caching:
     * "purchase" goes on to launch the billing flow, "query" only fills the cache.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Action {
        String QuerySKUs = "query";
        String Purchase = "purchase";
    }

    /**
     * Calling this method queries product information
     * from Google Play Billing
     * @param activity current running activity
     */
    public void querySKUs(@NonNull final Activity activity) {
        // A null or empty product list shows a toast and returns before any connection is
        // attempted.
        if (skuLists == null || skuLists.size() == 0) {
            Toast.makeText(activity, "SKU must be set.", Toast.LENGTH_LONG).show();
            return;
        }

        // A ready client is queried at once; otherwise the query waits until the connection setup
        // reports OK.
        if (billingClient.isReady()) {
            doQuerySKUs();
        } else {
            BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        doQuerySKUs();
                    } else {
                        // Setup failure is reported as START_SERVER; concatenating with an empty
                        // string turns a null debug message into the text "null".
                        errorEventCallback.postValue(new BillingError(responseCode, "" + debugMessage, BillingErrorName.START_SERVER));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                    // Re-enters querySKUs with the same activity; the client is no longer ready,
                    // so this starts a new connection and retries the query each time the service
                    // drops.
                    querySKUs(activity);
                }
            };
            billingClient.startConnection(billingClientStateListener);
        }
    }

    private void doQuerySKUs() {
        // Gson is used only to render the product list for the log.
        Log.d(TAG, "querySkuDetails: " + new Gson().toJson(skuLists));
        // Here uses skutype in app consumable products
        final SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuLists).build();

        // Query the item information
        Log.i(TAG, "querySkuDetailsAsync");
        // The query path passes null for the pay info and activity because the "query" action
        // never launches a flow.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> GooglePlayBilling.this.skuDetailsResponse(Action.QuerySKUs, billingResult, skuDetailsList, null, null));
    }

    /**
     * pay method
     * @param activity current running activity
     * @param goatPay goat pay info
     */
    public void pay(@NonNull  final Activity activity, final GPPay goatPay) {
        // Same guard as querySKUs: without product ids there is nothing to pay for.
        if (skuLists == null || skuLists.size() == 0) {
            Toast.makeText(activity, "SKU must be set.", Toast.LENGTH_LONG).show();
            return;
        }
        // One HUD field is shared. A second pay() before the first finishes dismisses and replaces
        // it, and later show, label and dismiss calls act on the newest HUD.
        if (hud != null) {
            hud.dismiss();
        }
        // The spinner cannot be cancelled by the user, so it stays up until one of the hudDismiss
        // calls on the success or failure paths.
        hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false);
        // Label and show are posted through the activity's UI thread, so pay may be called from
        // any thread.
        hudSetLabel(activity, "Connecting...");
        hudShow(activity);
        //  If it is connected, call directly, then query and pay
        if (billingClient.isReady()) {
            // Connected already: skip setup and go straight to the cache check and query in doPay.
            doPay(goatPay, activity);
            return;
        }

        // If not, connect and then call, then query and pay
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                if (responseCode == BillingResponseCode.OK) {
                    doPay(goatPay, activity);
                } else {
                    // Setup failed: report START_SERVER and take down the spinner, since no query
                    // or flow will follow.
                    errorEventCallback.postValue(new BillingError(responseCode, "" + debugMessage, BillingErrorName.START_SERVER));
                    hudDismiss(activity);
                }

            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                // Dismisses this attempt's spinner, then restarts pay, which builds a new HUD and
                // reconnects.
                hudDismiss(activity);
                pay(activity, goatPay);
            }
        };
        billingClient.startConnection(billingClientStateListener);
    }

    private void doPay(final GPPay goatPay, final Activity activity) {
        // Queries when the cache is empty or the product id is not yet in skuLists; the check is
        // against the list, not the cache, so an id already listed but without cached details
        // skips the query and launchBillingFlow then shows its not-found toast.
        if (skusWithSkuDetails.size() == 0 || !skuLists.contains(goatPay.getSkuId())) {
            hudSetLabel(activity, "Querying...");
            if(!skuLists.contains(goatPay.getSkuId())){
                // Appending the id puts it in this query and makes later payments for it take the
                // cached branch.
                skuLists.add(goatPay.getSkuId());
            }
            Log.d(TAG, "querySkuDetails: " + new Gson().toJson(skuLists));
            //Here use client type in app consumable products
            final SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuLists).build();
            // Query the purchase information
            Log.i(TAG, "querySkuDetailsAsync");
            // The spinner is dismissed before the response is handled, then the "purchase" action
            // launches the flow once the details are cached.
            billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                hudDismiss(activity);
                skuDetailsResponse(Action.Purchase, billingResult, skuDetailsList, goatPay, activity);
            });
        } else {
            // Details are expected in the cache, so the flow starts without a query.
            hudDismiss(activity);
            launchBillingFlow(activity, goatPay);
        }
    }

    /**
     * At the end of the app call this method to close the billing connection.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // endConnection is only called on a ready client; the field keeps the closed client
        // afterwards.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * Null until the first pay(); the three helpers below dereference it, so they are only used on
     * the pay path.
     */
    private KProgressHUD hud;

    /**
     * runOnUiThread runs the task at once when already on the UI thread and posts it otherwise,
     * keeping every HUD change on the main thread.
     */
    private void hudShow(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.show();
            }
        });
    }

    private void hudSetLabel(Activity activity, String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.setLabel(message);
            }
        });
    }

    private void hudDismiss(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case BillingResponseCode.OK:
                // OK with a null list only logs, so no callback fires for this update.
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    return;
                }
                for (Purchase purchase : purchases) {
                    // false marks these as new purchases, so after consumption they go to
                    // purchaseUpdateEventCallback.
                    consumeAsync(purchase, false);
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                errorEventCallback.postValue(new BillingError(responseCode, "User canceled the purchase", BillingErrorName.PURCHASE_USER_CANCELED));
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                errorEventCallback.postValue(new BillingError(responseCode, "Developer error", BillingErrorName.PURCHASE_DEVELOPER_ERROR));
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                errorEventCallback.postValue(new BillingError(responseCode, "The user already owns this item", BillingErrorName.PURCHASE_ITEM_ALREADY_OWNED));
                break;
            // Any other code passes the library's own debug message through under
            // PURCHASE_UNKNOWN.
            default:
                Log.i(TAG, "onPurchasesUpdated: invalid code");
                errorEventCallback.postValue(new BillingError(responseCode, debugMessage, BillingErrorName.PURCHASE_UNKNOWN));
        }

    }

    /**
     * Query the product ID purchased in history
     */
    public void queryPurchases() {
        // Same connect-on-demand pattern as querySKUs, retrying through itself on disconnection.
        if (billingClient.isReady()) {
            doQueryExistingPurchases();
        } else {
            BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                    if (responseCode == BillingResponseCode.OK) {
                        doQueryExistingPurchases();
                    } else {
                        errorEventCallback.postValue(new BillingError(responseCode, "" + debugMessage, BillingErrorName.START_SERVER));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                    queryPurchases();
                }
            };
            billingClient.startConnection(billingClientStateListener);
        }
    }

    /**
     * Consume the in-app purchases that already exist
     */
    private void doQueryExistingPurchases() {
        //Here use client type in app consumable products
        Log.d(TAG, "queryPurchases: INAPP");
        // This library call returns its result directly instead of through a listener, so the list
        // can be walked right away.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult == null) {
            Log.i(TAG, "queryPurchases: null purchase result");
        } else {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases == null) {
                Log.i(TAG, "queryPurchases: null purchase list");
            } else {
                // A null result, a null list or an empty list only logs, and no callback fires.
                if (purchases.size() == 0) {
                    Log.i(TAG, "queryPurchases: purchase list size:" + purchases.size());
                    return;
                }
                for (final Purchase purchase : purchases) {
                    // true routes each consumed purchase to existingPurchasesEventCallback instead
                    // of the purchase callback.
                    consumeAsync(purchase, true);
                }
            }
        }
    }

    /**
     * Public, so callers can consume a purchase themselves; existing chooses which callback gets
     * the purchase after a successful consume.
     */
    public void consumeAsync(final Purchase purchase, final boolean existing) {
        // Only completed purchases are consumed
        switch (purchase.getPurchaseState()) {
            // Only PURCHASED proceeds; PENDING, UNSPECIFIED_STATE and any other state return
            // without consuming or reporting.
            case Purchase.PurchaseState.PURCHASED:
                break;
            case Purchase.PurchaseState.PENDING:
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
            default:
                return;
        }
        // Consume the purchase so it can be bought again, then report it
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Runs when the consume finishes; a non-OK code is reported under the literal name
        // consume_error, and the purchase reaches no success callback.
        ConsumeResponseListener consumeResponseListener = (billingResult, purchaseToken) -> {
            Log.i(TAG, "onConsumeResponse : " + purchaseToken);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingResponseCode.OK) {
                String debugMessage = billingResult.getDebugMessage();
                Log.e(TAG, "onConsumeResponse: " + responseCode + " " + debugMessage);
                errorEventCallback.postValue(new BillingError(responseCode, "onConsumeResponse: " + responseCode + " " + debugMessage, "consume_error"));
                return;
            }
            // The purchase object captured from the call is passed on, not re-read from the
            // library.
            if (existing)
                existingPurchasesEventCallback.postValue(purchase);
            else
                purchaseUpdateEventCallback.postValue(purchase);

        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);

    }

    /**
     * Shared handler for product-detail responses from both querySKUs and doPay; goatPay and
     * activity are used only when action is "purchase".
     */
    private void skuDetailsResponse(@Action String action,
                                    BillingResult billingResult,
                                    @Nullable List<SkuDetails> skuDetailsList, final GPPay goatPay, final Activity activity) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // OK with a null list breaks before any launch, so a pending pay() just ends with
                // its spinner already dismissed.
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                    break;
                } else {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        final String sku = skuDetails.getSku();
                        // Only absent ids are stored, so a later query never refreshes cached
                        // prices or titles for an id.
                        if (skusWithSkuDetails.get(sku) == null) {
                            skusWithSkuDetails.put(sku, skuDetails);
                        }
                    }

                    Log.i(TAG, "onSkuDetailsResponse: count " + skusWithSkuDetails.size());

                    // A "query" response stops after caching; a "purchase" response continues into
                    // the payment UI with the caller's pay info.
                    if (action.equals(Action.Purchase)) {
                        launchBillingFlow(activity, goatPay);
                    }
                }
                break;
            // A cancelled detail query is reported under its own name, separate from real
            // failures.
            case BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                errorEventCallback.postValue(new BillingError(responseCode, "onSkuDetailsResponse: " + responseCode + " " + debugMessage, BillingErrorName.SKU_DETAIL_USER_CANCELED));
                break;
            // Service, billing, item, connection, generic and configuration failures all share
            // SKU_DETAIL_ERROR.
            case BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingResponseCode.ERROR:
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                errorEventCallback.postValue(new BillingError(responseCode, "onSkuDetailsResponse: " + responseCode + " " + debugMessage, BillingErrorName.SKU_DETAIL_ERROR));
                break;
            // An unsupported feature or any unlisted code is logged as a should-not-happen case
            // and reported as SKU_DETAIL_EXCEPTION.
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                errorEventCallback.postValue(new BillingError(responseCode, "onSkuDetailsResponse: " + responseCode + " " + debugMessage, BillingErrorName.SKU_DETAIL_EXCEPTION));
                break;
        }
    }
    /**
     * Start the payment interface; the result arrives in onPurchasesUpdated.
     *
     * @param activity current running activity
     */

    private void launchBillingFlow(Activity activity, final GPPay goatPay) {
        // An empty cache shows a toast pointing at network status and starts no flow.
        if (skusWithSkuDetails.size() == 0) {
            Toast.makeText(activity, "Can not fetch the Sku info , please check your network status", Toast.LENGTH_LONG).show();
            return;
        }
        Log.i(TAG, "launchBillingFlow: sku: " + goatPay.getSkuId());

        // An id Play returned no details for is missing from the cache; the toast shows and no
        // flow starts.
        SkuDetails skuDetails = skusWithSkuDetails.get(goatPay.getSkuId());
        if (skuDetails == null) {
            Toast.makeText(activity, "Could not find SkuDetails to make purchase.", Toast.LENGTH_LONG).show();
            return;
        }
        // The purchase callback is told the payment UI is about to open before the flow starts.
        purchaseUpdateEventCallback.showPayUI();
        // The id of the current login user is sent as the account id and the pay info's role id as
        // the profile id, so both come back on the purchase.
        GoatUser user = AuthManager.currentLoginUser(activity);
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(user.getUserId())
                .setObfuscatedProfileId(goatPay.getRoleId())
                .build();

        // The returned result is only logged; the purchase outcome itself arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        Log.d(TAG, "launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }
}
