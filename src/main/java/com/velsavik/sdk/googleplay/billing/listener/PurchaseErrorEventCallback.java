/*
 * Reacts to billing errors: an already-owned item triggers a fresh purchase query, while any other
 * error is shown as a toast and reported as a failure to the dispatcher set through
 * setApiPayCallback. When a current GPPay is set, the error is also appended to LogStorage, and
 * once ten or more entries are stored the whole batch is uploaded through LogManager. The activity
 * is held weakly, so errors arriving after it is gone are dropped.
 */
package com.velsavik.sdk.googleplay.billing.listener;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.event.LogEntity;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.event.LogUtils;
import com.velsavik.sdk.googleplay.billing.BillingError;
import com.velsavik.sdk.googleplay.billing.GooglePlayBilling;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.velsavik.sdk.googleplay.billing.storage.ErrorLog;
import com.velsavik.sdk.googleplay.billing.storage.LogStorage;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

public class PurchaseErrorEventCallback implements ErrorEventCallback {

    private final LogUtils utils = new LogUtils();
    private WeakReference<Activity> activityWeakReference;
    private GPPay goatPay;
    private GoatIDispatcher<JsonObject> mApiPayCallback;

    public PurchaseErrorEventCallback(Activity activity) {
        this.activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * 设置当前充值
     */
    public void setCurrentGoatPay(GPPay en) {
        this.goatPay = en;
    }


    private Activity getActivity() {
        return activityWeakReference.get();
    }

    @Override
    public void postValue(BillingError value) {
        if (value == null) {
            return;
        }
        final Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        // An already-owned item is neither toasted nor reported to the pay dispatcher; purchases
        // are queried again instead.
        if (value.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //商品已经购买过，重新查询购买记录
            GooglePlayBilling.getInstance().queryPurchases();
        } else {
            Toast.makeText(mActivity, value.getMessage(), Toast.LENGTH_SHORT).show();
            GoatIDispatcherManager.getInstance().onFailure(mApiPayCallback, value.getResponseCode(), value.getMessage());
        }
        // Errors are logged only while a current GPPay is set, though the entry itself is built
        // from the error's name, code and message.
        if (goatPay != null) {
            LogEntity entity = utils.generateLogEntity(mActivity, value.getName(), new ErrorLog(value.getResponseCode(), value.getMessage()));
            LogStorage.getInstance(mActivity).addLog(entity);
        }
        Log.d(GooglePlayBilling.TAG, "ErrorEventCallback : " + value.getMessage());
        // Threshold of 10 stored entries: with 9 stored, a tenth logged error makes the size 10
        // and starts an upload of all of them.
        if (LogStorage.getInstance(mActivity).getLocalData().size() >= 10) {
            String logs = LogStorage.getInstance(mActivity).toLogs();
            if (!TextUtils.isEmpty(logs)) {
                // Every outcome, success, failure or exception, clears the stored logs, so a batch
                // that failed to upload is not sent again.
                GoatIDispatcherCallback<String> itemCallback = new GoatIDispatcherCallback<String>() {

                    @Override
                    public void onSuccess(String msg, String data) {
                        // 上传成功
                        LogStorage.getInstance(mActivity).clear();
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        // 上传失败
                        LogStorage.getInstance(mActivity).clear();
                    }

                    @Override
                    public void onError(Exception e) {
                        // 上传异常
                        LogStorage.getInstance(mActivity).clear();
                    }
                };
                LogManager.getInstance().uploadLogs(mActivity, logs, itemCallback);
            }
        }
    }

    /**
     * Dispatcher that receives the failure code and message for errors other than
     * ITEM_ALREADY_OWNED.
     */
    public void setApiPayCallback(GoatIDispatcher<JsonObject> callback) {
        mApiPayCallback = callback;
    }

}
