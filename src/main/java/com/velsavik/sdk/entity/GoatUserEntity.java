/*
 * Mutable holder for a user's profile and session details: names, ids, email, avatar, token, user
 * type and three status flags. The constructor and the create factory fill eleven fields, while
 * data, timestamp and sign start null and change only through their setters. toString prints the
 * constructor fields and leaves out data, timestamp and sign.
 */
package com.velsavik.sdk.entity;

import org.json.JSONObject;

public class GoatUserEntity {
    private String nick;
    private String username;
    private String userId;
    private String email;
    private String avatar;
    private String token;
    private String userType;
    private JSONObject data;
    private int aliasId;
    private String timestamp;
    private String sign;
    private boolean create;
    private boolean reset;
    private boolean bound;

    /**
     * Several adjacent parameters share a type, so callers must keep the order nick, username,
     * userId, email, avatar, then create, reset, bound, then token, userType, aliasId; the
     * compiler cannot catch two swapped Strings or booleans.
     */
    public GoatUserEntity(String nick, String username, String userId, String email, String avatar, boolean create, boolean reset, boolean bound, String token, String userType, int aliasId) {
        this.nick = nick;
        this.username = username;
        this.userId = userId;
        this.create = create;
        this.reset = reset;
        this.bound = bound;
        this.token = token;
        this.userType = userType;
        this.email = email;
        this.avatar = avatar;
        this.aliasId = aliasId;
    }

    /**
     * Static factory that forwards every argument unchanged, in the same order, to the
     * constructor.
     */
    public static GoatUserEntity create(String nick, String username, String userId, String email, String avatar, boolean create, boolean reset, boolean bound, String token, String userType, int aliasId){
        return new GoatUserEntity(nick, username, userId, email, avatar, create, reset, bound, token, userType, aliasId);
    }


    public int getAliasId() {
        return aliasId;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns the object last passed to setData, or null if it was never set, since the
     * constructor does not fill it.
     */
    public JSONObject getData() {
        return data;
    }

    public String getEmail() {
        return email;
    }

    public String getNick() {
        return nick;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getUsername() {
        return username;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isReset() {
        return reset;
    }

    public void setAliasId(int aliasId) {
        this.aliasId = aliasId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // aliasId is wrapped in quotes here even though it is an int, so an aliasId of 7 prints as
        // aliasId='7'.
        return "GoatUserEntity{" +
                "nick='" + nick + '\'' +
                ", username='" + username + '\'' +
                ", userId='" + userId + '\'' +
                ", aliasId='" + aliasId + '\'' +
                ", email='" + email + '\'' +
                ", avatar='" + avatar + '\'' +
                ", create=" + create +
                ", reset=" + reset +
                ", bound=" + bound +
                ", token='" + token + '\'' +
                ", userType='" + userType + '\'' +
                '}';
    }
}
