/*
 * Contract for handing back a Play Billing Purchase result and showing the payment screen.
 */
package com.velsavik.sdk.googleplay.billing.listener;

import com.android.billingclient.api.Purchase;

public interface PurchaseUpdateEventCallback {

    /**
     * 回传购买结果
     */
    void postValue(Purchase value);

    /**
     * 显示支付界面
     */
    void showPayUI();
}
