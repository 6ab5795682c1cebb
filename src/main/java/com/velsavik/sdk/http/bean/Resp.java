package com.velsavik.sdk.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope around every answer. errCode 0 means success; otherwise message says why.
 */
public class Resp<T> {

    @SerializedName("errCode")
    private int errCode;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public boolean isSuccess() {
        return errCode == 0;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
