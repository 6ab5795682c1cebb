/*
 * Handles a fresh Play Billing purchase for the GPPay set through setCurrentGoatPay: postValue
 * copies the purchase's original JSON and signature into it, persists it in PurchaseStorage and
 * then asks VelsaVikBilling to verify it. setCurrentGoatPay has to be called before a purchase
 * arrives.
 */
package com.velsavik.sdk.googleplay.billing.listener;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.googleplay.billing.VelsaVikBilling;
import com.velsavik.sdk.googleplay.billing.bean.GPPay;
import com.velsavik.sdk.googleplay.billing.storage.PurchaseStorage;

import java.lang.ref.WeakReference;

public class NewPurchaseUpdateEventCallback implements PurchaseUpdateEventCallback {

    private final WeakReference<Activity> activityWeakReference;
    private final PurchaseStateListener purchaseStateListener;
    private GPPay goatPay;

    public NewPurchaseUpdateEventCallback(Activity activity, PurchaseStateListener purchaseStateListener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.purchaseStateListener = purchaseStateListener;
    }

    /**
     * 设置当前充值
     */
    public void setCurrentGoatPay(GPPay en) {
        this.goatPay = en;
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
        goatPay.setReceiptData(value.getOriginalJson());
        goatPay.setSignature(value.getSignature());
        // Saving before verification leaves a record keyed by the receipt, which
        // ExistingPurchaseUpdateEventCallback can later match against the same original JSON.
        PurchaseStorage.getInstance(mActivity).add(goatPay);
        VelsaVikBilling.getInstance().verifyPayment(mActivity, goatPay, purchaseStateListener);
    }

    @Override
    public void showPayUI() {
        // Opening the payment screen is delegated to the listener; without one this does nothing.
        if (purchaseStateListener != null) {
            purchaseStateListener.open();
        }
    }

    private Activity getActivity() {
        return activityWeakReference.get();
    }
}
