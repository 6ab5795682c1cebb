/*
 * Receives notice that a purchase passed verification, or that payment should open.
 */
package com.velsavik.sdk.googleplay.billing.listener;

import com.velsavik.sdk.bean.GoatPay;

public interface PurchaseStateListener {

    /**
     * 验证充值成功
     */
    void valid(GoatPay goatPay);


    /**
     * 通知用户去支付
     */
    void open();
}
