/*
 * Runs in-app purchases through IabHelper and makes sure each bought item is consumed and checked
 * by the server. initBazaarPay creates the helper and starts setup. Once setup succeeds, an
 * inventory query saves each owned purchase through BazaarSP, consumes it, and re-sends every
 * stored purchase to BazaarApi.verifyPurchase. bazaarPay asks the server for an order, then
 * launches the purchase flow with the order id as developer payload; the outcome arrives when
 * handlerResult is given the activity result. A finished purchase is stored, consumed, reported to
 * PushTokenManager and verified, and the result goes to PayResultNotifier.
 */
package com.velsavik.sdk.cafebazaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.cafebazaar.util.IabHelper;
import com.velsavik.sdk.cafebazaar.util.IabResult;
import com.velsavik.sdk.cafebazaar.util.Inventory;
import com.velsavik.sdk.cafebazaar.util.Purchase;
import com.velsavik.sdk.net.callback.ApiCallback;
import com.velsavik.sdk.net.callback.BaseApiCallback;
import com.velsavik.sdk.net.BazaarApi;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ErrorLogger;
import com.velsavik.sdk.internal.ContextHolder;
import com.velsavik.sdk.internal.AnalyticsManager;
import com.velsavik.sdk.internal.PayResultNotifier;
import com.velsavik.sdk.internal.PushTokenManager;
import com.velsavik.sdk.internal.UserSession;
import com.velsavik.sdk.view.LoadingDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Reached only through getInstance. The helper, the setup flag and the payment parameters live on
 * this one instance, so a second bazaarPay call before the first purchase finishes replaces the
 * mGoatPayParams that the finish listener reads.
 */
public class BazaarPayHelper {

    /**
     * Request code passed to launchPurchaseFlow; handlerResult forwards only activity results
     * carrying this code to the helper.
     */
    private static final int RC_REQUEST = 10411;
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile BazaarPayHelper instance;
    /**
     * Set true only by a successful setup callback; bazaarPay requests an order only while it is
     * true.
     */
    private boolean iabSetupOK;
    /**
     * Null until initBazaarPay runs and again after dispose. consumePurchase and queryInventory
     * call it inside try blocks, so a null helper there is logged rather than thrown.
     */
    private IabHelper mHelper;
    //mGoatPayParams用于上传订单流转的产品信息
    private GoatPayEntity mGoatPayParams;

    private BazaarPayHelper() {
    }

    /**
     * Listener that's called when we finish querying the items and
     * subscriptions we own
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after queryInventoryAsync. It first stores and consumes each purchase the store
        // reports, then re-verifies every locally stored purchase, so records left from a crash or
        // a failed verification get another try.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.info("Query inventory finished.");
            // Is it a failure?
            if (result == null || result.isFailure()) {
                Logger.warn("Failed to query inventory: " + result);
                return;
            }
            List<Purchase> purchases = inventory.getAllPurchases();
            Logger.debug(" List<Purchase>:" + purchases.toString() + " list:" + purchases.size());

            // savePurchase skips payloads already stored, so a purchase seen on repeated queries
            // keeps a single record keyed by developer payload; consumption is attempted every
            // time regardless.
            if (purchases != null && purchases.size() > 0) { //本地需要消耗已经获取到的的商品
                for (Purchase purchase : purchases) {
                    Logger.debug("getOriginalJson：", purchase.getOriginalJson());
                    BazaarSP.savePurchase(ContextHolder.getInstance().getContext(), purchase);
                    consumePurchase(purchase);
                }
            }
            // Includes the purchases just saved above plus any left from earlier sessions.
            List<Purchase> localPurchases = BazaarSP.getAllPurchases(ContextHolder.getInstance().getContext());
            if (localPurchases != null && localPurchases.size() > 0) {
                for (final Purchase p : localPurchases) {
                    Logger.debug("Local Purchase OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                    BazaarApi.verifyPurchase(p.getDeveloperPayload(), p.getSignature(), p.getOriginalJson(), new ApiCallback() {
                        @Override
                        public void onResponse(int code, JSONObject obj) {
                            // A missing errCode reads as -1 and leaves the record in place. Codes
                            // 0 and 1011 drop the local record; any other code, or onError, keeps
                            // it for the next inventory query.
                            final int errCode = obj.optInt("errCode", -1);
                            if (errCode == 0) {
                                BazaarSP.removePurchase(ContextHolder.getInstance().getContext(), p);
                            } else if (errCode == 1011) {
                                BazaarSP.removePurchase(ContextHolder.getInstance().getContext(), p);
                            }
                        }

                        @Override
                        public void onError(int errCode, String error) {
                        }
                    });
                }
            }

        }
    };

    /**
     * Listener that's called when a purchase flow finishes.
     */

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by the helper when the flow launched in bazaarPay ends. On failure, -1 is
        // reported to PayResultNotifier whatever the response; the response code only chooses the
        // log message.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger.info("Purchase finished: " + result + ", purchase: "
                    + purchase);
            if (result.isFailure()) {
                Logger.info("Error purchasing: " + result);
                // A response of 7 also starts an inventory query, which stores, consumes and
                // re-verifies whatever the store lists.
                if (result.getResponse() == 7) {
                    queryInventory();
                }
                PayResultNotifier.getInstance().fail(-1, "Purchase Failure: " + result.getMessage());
                Logger.warn("getResponse: " + result.getResponse());
                if (result.getResponse() == -1005
                        || result.getResponse() == 1) {
                        Logger.warn("User cancelled");
                } else if (result.getResponse() == -1002
                        || result.getResponse() == -1006) {
                    Logger.warn("Unknown purchase response | Bad response received");
                } else {
                    Logger.warn("Unknown");
                }
                return;
            }
            Logger.info("Purchase successful." + purchase.getDeveloperPayload());
            Logger.info("getSignature: " + purchase.getSignature());
            Logger.info("getOriginalJson: "+purchase.getOriginalJson());
            // Consumption follows only a fresh save. If the payload is already stored or the write
            // fails, the purchase is left to the inventory path.
            if (BazaarSP.savePurchase(ContextHolder.getInstance().getContext(), purchase)) {
                consumePurchase(purchase);
            }
            // With a pending payment recorded, the order is reported with false and the pending
            // state is kept; otherwise it is reported with true and the pending state is cleared.
            if (UserSession.getInstance().hasPendingPayment()){
                PushTokenManager.getInstance().reportOrder(ContextHolder.getInstance().getContext(), mGoatPayParams, purchase.getToken(),false);
            }else {
                PushTokenManager.getInstance().reportOrder(ContextHolder.getInstance().getContext(), mGoatPayParams, purchase.getToken(),true);
                UserSession.getInstance().clearPendingPayment();
            }

            // The loading dialog stays up until the server answers; both callback branches dismiss
            // it.
            LoadingDialog.show();
            BazaarApi.verifyPurchase(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), new ApiCallback() {
                @Override
                public void onError(int code, String msg) {
                    LoadingDialog.dismiss();
                    PayResultNotifier.getInstance().fail(-1, msg);
                }

                @Override
                public void onResponse(int code, JSONObject obj) {
                    LoadingDialog.dismiss();
                    final int errCode = obj.optInt("errCode", -1);
                    final String errMsg = obj.optString("message", "");
                    // Only errCode 0 removes the stored purchase, reports success and tracks
                    // revenue from mGoatPayParams. Any other code keeps the record, so a later
                    // inventory query verifies it again.
                    if (errCode == 0) {
                        BazaarSP.removePurchase(ContextHolder.getInstance().getContext(), purchase);

                        PayResultNotifier.getInstance().success("success");
                        AnalyticsManager.getInstance().trackPurchase(ContextHolder.getInstance().getContext(),  Double.valueOf(mGoatPayParams.getAmount()), mGoatPayParams.getCurrency());
                    } else {
                        PayResultNotifier.getInstance().fail(errCode, errMsg);
                    }
                }
            });
        }
    };

    /**
     * Only logs the consume outcome; local records are removed by verification, not by
     * consumption.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.info("Orrin", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Logger.info("Consumption successful. Provisioning.");
            } else {
                Logger.info("Error while consuming: " + result);
            }
        }
    };

    /**
     * 消耗已购买的商品
     */
    private void consumePurchase(Purchase purchase) {
        // Exceptions from consumeAsync, including a null helper, are logged and swallowed. The
        // purchase then stays unconsumed until a later inventory query retries it.
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (Exception e) {
            Logger.info("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    private void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
                // Cleared only if dispose returns normally. Setup callbacks still pending then see
                // null and stop.
                mHelper = null;
                Logger.debug("BazaarPayHelper onDestroy mHelper dispose");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The unsynchronized read serves the common case, and the synchronized recheck stops two
     * threads from creating separate instances.
     */
    public static BazaarPayHelper getInstance() {
        if (instance == null) {
            synchronized (BazaarPayHelper.class) {
                if (instance == null) {
                    instance = new BazaarPayHelper();
                }
            }
        }
        return instance;
    }

    private boolean isIabSetupOK() {
        return iabSetupOK;
    }

    /**
     * 查询产品sku详情
     */
    private void queryInventory() {
        Logger.debug("Query inventory start");
        try {
            // Results arrive in mGotInventoryListener. A null helper or an operation already
            // running surfaces as an exception that is logged and dropped.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            Logger.debug("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * 开始支付流程
     *
     * @param activity
     * @param goatPayParams 订单流转需要的参数
     */
    public void bazaarPay(final Activity activity, GoatPayEntity goatPayParams) {
        // Stored before anything else so the purchase finish listener can report and track this
        // payment later.
        mGoatPayParams = goatPayParams;
        Logger.warn("Orrin", "Bazaar Pay sku: " + goatPayParams.getSkuId());
        // Without completed setup, setup is started again and the call fails at once with -1. The
        // payment is not queued, so bazaarPay must be called again after setup succeeds, and this
        // retry setup does not query the inventory.
        if (!isIabSetupOK()) {
            try {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Logger.info("Setup finished.");
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.

                            Logger.info("Setup fail.");
                            return;
                        }
                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) {
                            Logger.info("Setup fail.");
                            return;
                        }
                        iabSetupOK = true;

                        Logger.info("Setup success.");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            PayResultNotifier.getInstance().fail(-1, "Bazaar play billing gtInit fail.");
        } else {
            LoadingDialog.show();
            // The server creates the order first. Its orderId becomes the developer payload, which
            // is the key BazaarSP stores purchases under and which is sent back in verifyPurchase.
            BazaarApi.requestOrder(goatPayParams, new BaseApiCallback() {


                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    Logger.debug("request order error msg: " + msg);
                    LoadingDialog.dismiss();

                    PayResultNotifier.getInstance().fail(-1, msg);
                }

                @Override
                public void onResponse(int code, JSONObject obj) {
                    super.onResponse(code, obj);
                    LoadingDialog.dismiss();

                    // A missing errCode defaults to -1, so an incomplete reply counts as failure.
                    final int orderCode = obj.optInt("errCode", -1);
                    final String msg = obj.optString("message", "");
                    Logger.warn("payRequest code: " + orderCode + " //msg: " + msg);

                    final JSONObject data = obj.optJSONObject("data");
                    if (orderCode == 0) {
                        if (data != null) {
                            final String orderId = data.optString("orderId", "");
                            // An empty orderId would leave the purchase without a payload key, so
                            // the flow is not launched.
                            if (TextUtils.isEmpty(orderId)) {
                                PayResultNotifier.getInstance().fail(orderCode, "orderId is null");
                                return;
                            }

                            try {
                                final String sku = goatPayParams.getSkuId();
                                if (TextUtils.isEmpty(sku)) {
                                    PayResultNotifier.getInstance().fail(orderCode, "skuId is null");
                                    return;
                                }
                                if (mHelper != null) {
                                    // Falls back to the activity held by ContextHolder when the
                                    // caller passed none.
                                    if (activity == null) {
                                        Logger.warn("the activity is null, warn ...");
                                        mHelper.launchPurchaseFlow(ContextHolder.getInstance().getActivity(), sku, RC_REQUEST,
                                                mPurchaseFinishedListener, orderId);
                                    } else {
                                        Logger.warn("sku" + sku + "RC_REQUEST" + RC_REQUEST);
                                        mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST,
                                                mPurchaseFinishedListener, orderId);
                                    }
                                } else {
                                    String errMsg = "Error launching purchase flow. IabHelper is null.";
                                    PayResultNotifier.getInstance().fail(orderCode, errMsg);
                                    ErrorLogger.log(errMsg);
                                }
                            } catch (Exception e) {
                                final String errMsg = e.getMessage()!= null ? e.getMessage() : "";
                                PayResultNotifier.getInstance().fail(orderCode, errMsg);
                                // After a launch failure the error is reported and the helper
                                // disposed, leaving mHelper null. Later payments then fail with
                                // "IabHelper is null" until initBazaarPay creates a new helper.
                                dispose();
                                Logger.warn("Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                            }
                        }

                    } else {
                        PayResultNotifier.getInstance().fail(orderCode, msg);
                    }
                }
            });
        }
    }

    /**
     * 支付结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true：该类处理了该回调，false: 该类没有处理该回调
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        // Returns true only for RC_REQUEST results the helper accepts; anything else is left for
        // the caller to handle.
        if (requestCode == RC_REQUEST) {
            if (mHelper != null && mHelper.handleActivityResult(requestCode,
                    resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public void initBazaarPay(Context context) {
        String base64EncodedPublicKey = "";

        // Must run before bazaarPay, because it creates the helper that every other method uses.
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true, "Bazaar");
        Logger.debug("Bazaar Pay IabHelper Starting Setup.");
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Logger.debug("Bazaar Pay IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Logger.warn("Bazaar Pay IabHelper Setup Result Fail.");
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        Logger.warn("Bazaar Pay IabHelper Setup Fail.mHelper is null.");
                        return;
                    }
                    iabSetupOK = true;

                    Logger.debug("Bazaar Pay IabHelper Setup Success.");
                    // Only this initial setup queries the inventory, recovering purchases that
                    // were bought but not yet consumed or verified.
                    queryInventory();
                }
            });

        } catch (Exception e) {
            Logger.info("Bazaar"+e.getMessage(), e);
        }
    }

    /**
     * Disposes the billing helper but keeps the singleton, so initBazaarPay must run again before
     * further payments.
     */
    public void onDestroy() {
        dispose();
    }
}
