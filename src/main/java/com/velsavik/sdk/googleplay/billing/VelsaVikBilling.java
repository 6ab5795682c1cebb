/*
 * Sends Google Play purchase receipts to the server for verification through GoatHttpApi.
 * verifyPayment verifies one purchase through a loading wrapper and calls itself again on errors.
 * Its retries are capped by a counter kept on the shared instance, which only resetCurRetryTimes
 * clears. verifyLocalPurchase resends each purchase in PurchaseStorage that has receipt data and
 * deletes the ones the server accepts. Both methods build the same request from a GPPay's fields.
 */
package com.velsavik.sdk.googleplay.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.velsavik.sdk.googleplay.billing.listener.PurchaseStateListener;
import com.velsavik.sdk.googleplay.billing.storage.PurchaseStorage;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.VerifyReceiptData;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class VelsaVikBilling {
    /**
     * Maximum number of verifyPayment attempts between resets: with 3, the fourth call returns at
     * once.
     */
    private static final int maxRetryTimes = 3;
    /**
     * Counts attempts across all purchases, not per GPPay, so a new purchase gets fresh attempts
     * only after resetCurRetryTimes.
     */
    private int curRetryTimes = 0;
    private volatile static VelsaVikBilling INSTANCE;

    private VelsaVikBilling() {
    }


    public static VelsaVikBilling getInstance() {
        if (INSTANCE == null) {
            synchronized (VelsaVikBilling.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VelsaVikBilling();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 充值验单
     *
     * @param activity
     * @param goatPay
     */
    public void verifyPayment(Activity activity, GPPay goatPay, PurchaseStateListener purchaseStateListener) {
        // Incremented before the check, so attempts 1 to 3 send a request and attempt 4 returns
        // without sending or notifying anyone.
        curRetryTimes++;
        if (curRetryTimes > maxRetryTimes) {
            return;
        }

        GoatIDispatcherCallback<JsonObject> dispatcherCallback = new GoatIDispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject jsonObject) {
                // On success the stored copy is removed and the listener receives valid(goatPay).
                PurchaseStorage.getInstance(activity).del(goatPay);
                if (purchaseStateListener != null) {
                    purchaseStateListener.valid(goatPay);
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                // A server rejection also removes the stored copy, so verifyLocalPurchase will not
                // resend it; the user sees the reason as a toast and the listener is not called.
                PurchaseStorage.getInstance(activity).del(goatPay);
                Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                // onError calls verifyPayment again with the same arguments, which raises
                // curRetryTimes; this recursion stops once the count passes maxRetryTimes.
                verifyPayment(activity, goatPay, purchaseStateListener);
            }
        };

        // The amount is sent in its string form, so 4.99 becomes "4.99".
        VerifyReceiptData data = new VerifyReceiptData(goatPay.getSkuId()
                , goatPay.getAmount() + ""
                , goatPay.getCurrency()
                , goatPay.getServerId()
                , goatPay.getServerName()
                , goatPay.getRoleId()
                , goatPay.getRoleName()
                , goatPay.getCpOrderId()
                , goatPay.getExt()
                , goatPay.getSignature()
                , goatPay.getReceiptData()
                , "3.0.3"
        );
        // dispatcherCallback receives the server result through this wrapper.
        GoatIDispatcherWithLoading<JsonObject> goatIDispatcherWithLoading = new GoatIDispatcherWithLoading<>(activity, dispatcherCallback);
        // The anonymous TypeToken keeps the generic Resp<JsonObject> type at runtime so Gson can
        // parse the response into it.
        GoatHttpApi.verifyReceiptData(activity, data, goatIDispatcherWithLoading, new TypeToken<Resp<JsonObject>>() {
        });

    }

    /**
     * 检查本地购买数据未上报成功的
     *
     * @param activity
     */
    public void verifyLocalPurchase(Activity activity) {

        List<GPPay> localData = PurchaseStorage.getInstance(activity).getLocalData();

        Log.d(GooglePlayBilling.TAG, "Local Purchase size : " + localData.size());

        for (final GPPay goatPay : localData) {
            // Entries with no receipt data are skipped and remain in storage.
            if (TextUtils.isEmpty(goatPay.getReceiptData())) {
                continue;
            }
            VerifyReceiptData data = new VerifyReceiptData(goatPay.getSkuId()
                    , goatPay.getAmount() + ""
                    , goatPay.getCurrency()
                    , goatPay.getServerId()
                    , goatPay.getServerName()
                    , goatPay.getRoleId()
                    , goatPay.getRoleName()
                    , goatPay.getCpOrderId()
                    , goatPay.getExt()
                    , goatPay.getSignature()
                    , goatPay.getReceiptData()
                    , "3.0.3"
            );
            // Only success is handled, so a failed or errored entry stays stored for the next
            // call; these requests do not touch curRetryTimes and do not use the loading wrapper.
            GoatHttpApi.verifyReceiptData(activity, data, new GoatIDispatcherSuccess<JsonObject>() {
                @Override
                public void onSuccess(String msg, JsonObject jsonObject) {
                    // 重新验单，成功后，删除充值的订单数据
                    PurchaseStorage.getInstance(activity).del(goatPay);
                }
            }, new TypeToken<Resp<JsonObject>>() {
            });
        }
    }

    /**
     * 重置当前重试次数为0
     */
    public void resetCurRetryTimes(){
        // Gives the next verifyPayment a fresh budget of maxRetryTimes attempts.
        this.curRetryTimes=0;
    }
}
