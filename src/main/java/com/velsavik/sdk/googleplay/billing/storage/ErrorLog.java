package com.velsavik.sdk.googleplay.billing.storage;

import com.google.gson.annotations.SerializedName;
import com.velsavik.sdk.http.bean.BaseReq;

/**
 * Body of a billing error log entry: the common request fields plus the billing result.
 */
public class ErrorLog extends BaseReq {
    @SerializedName("response_code")
    private int responseCode;

    @SerializedName("message")
    private String message;

    public ErrorLog(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }
}
