/*
 * Configuration bean filled by Gson, where SerializedName maps each snake_case JSON key onto a
 * field. The setters let code change values after parsing.
 */
package com.velsavik.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class GoatCfg {

    @SerializedName(value = "cs_url")
    private String csUrl;

    @SerializedName(value = "gt_url")
    private String gtUrl;

    @SerializedName(value = "xk_url")
    private String xkUrl;

    /**
     * Gson can use the implicit no-arg constructor here, so when upload_track_event is absent the
     * field stays false.
     */
    @SerializedName(value = "upload_track_event")
    private boolean tracking = false;

    @SerializedName(value = "game_url")
    private String gameUrl;

    // 隐私政策
    @SerializedName(value = "privacy_agreement_url")
    private String privacyAgreementUrl;

    // 服务条款
    @SerializedName(value = "service_agreement_url")
    private String teamOfServiceUrl;

    // 时间戳
    @SerializedName(value = "timestamp")
    private long timestamp;


    public String getCsUrl() {
        return csUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public String getXkUrl() {
        return xkUrl;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    /**
     * Returns the value read from the service_agreement_url key. The field name does not match
     * that key.
     */
    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    /**
     * Is 0 when the timestamp key is absent. This class fixes no unit.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
}
