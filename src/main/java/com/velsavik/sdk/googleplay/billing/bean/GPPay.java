/*
 * Adds a user id to the purchase fields inherited from GoatPay, serialized under the JSON key
 * userId, so a pending purchase can be stored and verified together with its owner.
 */
package com.velsavik.sdk.googleplay.billing.bean;

import com.velsavik.sdk.bean.GoatPay;
import com.google.gson.annotations.SerializedName;

/***
 * 定义充值属性值
 *
 */
public class GPPay extends GoatPay {

    @SerializedName(value = "userId")
    private String userId = "";

    /**
     * Copies every listed purchase field from en through its getters; the user id is the only
     * value taken from the separate argument.
     */
    public GPPay(String userId, GoatPay en) {
        this.userId = userId;
        setSkuId(en.getSkuId());
        setAmount(en.getAmount());
        setCurrency(en.getCurrency());
        setServerId(en.getServerId());
        setServerName(en.getServerName());
        setRoleId(en.getRoleId());
        setRoleName(en.getRoleName());
        setCpOrderId(en.getCpOrderId());
        setSignature(en.getSignature());
        setReceiptData(en.getReceiptData());
        setExt(en.getExt());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
