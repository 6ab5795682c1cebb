package com.velsavik.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as the server sends it in every login and bind response. AuthManager keeps it
 * and MainActivity hands its fields to Unity.
 */
public class GoatUser {

    @SerializedName("userId")
    private String userId;

    @SerializedName("token")
    private String token;

    // True only in the response that created the account.
    @SerializedName("create")
    private boolean create;

    // True once an email or a third-party account is bound.
    @SerializedName("bound")
    private boolean bound;

    @SerializedName("aliasId")
    private String aliasId;

    // visitor, email, facebook or google: how the account was first created.
    @SerializedName("userType")
    private String userType;

    @SerializedName("nick")
    private String nick;

    @SerializedName("username")
    private String username;

    @SerializedName("email")
    private String email;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("efunId")
    private String efunId;

    @SerializedName("openId")
    private String openId;

    @SerializedName("unionId")
    private String unionId;

    @SerializedName("partnerPlatform")
    private String partnerPlatform;

    // Seconds since the epoch.
    @SerializedName("regTime")
    private long regTime;

    @SerializedName("sign")
    private String sign;

    // Seconds since the epoch at which the server signed this response.
    @SerializedName("timestamp")
    private long timestamp;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isBound() {
        return bound;
    }

    public String getAliasId() {
        return aliasId;
    }

    public String getUserType() {
        return userType;
    }

    public String getNick() {
        return nick;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEfunId() {
        return efunId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getPartnerPlatform() {
        return partnerPlatform;
    }

    public long getRegTime() {
        return regTime;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
