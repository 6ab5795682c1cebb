/*
 * Resumes verification for a Play Billing purchase that was already recorded: postValue looks up
 * the locally stored GPPay whose receipt equals the purchase's original JSON and passes it to
 * VelsaVikBilling for verification with the shared state listener. The activity is held weakly, so
 * purchases arriving after it is gone are ignored.
 */
package com.velsavik.sdk.googleplay.billing.listener;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.googleplay.billing.VelsaVikBilling;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.velsavik.sdk.googleplay.billing.storage.PurchaseStorage;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExistingPurchaseUpdateEventCallback implements PurchaseUpdateEventCallback {

    private final WeakReference<Activity> activityWeakReference;
    private final PurchaseStateListener purchaseStateListener;

    public ExistingPurchaseUpdateEventCallback(Activity activity, PurchaseStateListener purchaseStateListener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.purchaseStateListener = purchaseStateListener;
    }

    /**
     * Does nothing; no payment screen is opened for an existing purchase.
     */
    @Override
    public void showPayUI() {

    }

    @Override
    public void postValue(Purchase value) {
        if (value == null) {
            return;
        }
        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        List<GPPay> items = PurchaseStorage.getInstance(mActivity).getLocalData();
        GPPay exPay = null;
        if (items.size() > 0) {
            // Matching is on the exact receipt JSON string; entries with an empty receipt are
            // skipped, and a purchase with no stored match triggers no verification.
            for (GPPay en : items) {
                if (!TextUtils.isEmpty(en.getReceiptData())) {
                    if (en.getReceiptData().equals(value.getOriginalJson())) {
                        exPay = en;
                        break;
                    }
                }
            }
            if (exPay != null) {
                VelsaVikBilling.getInstance().verifyPayment(mActivity, exPay, purchaseStateListener);
                return;
            }
        }
    }

    private Activity getActivity() {
        return activityWeakReference.get();
    }
}
