/*
 * Builds the common fields sent with each request. The constructor fills platform from the app's
 * metadata and deviceId from Device, and setters fill the rest afterwards. GsonUtils.Object2Map
 * drops fields that are still null, so those are not sent.
 */
package com.velsavik.sdk.http.bean;

import com.velsavik.sdk.common.utils.ContextManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;
import com.google.gson.annotations.SerializedName;

/**
 * The common request and log body. Every request carries it as query parameters, and the server
 * finds a visitor's account by its device_id.
 */
public class BaseReq {

    @SerializedName("platform")
    protected String platform;

    @SerializedName("device_id")
    protected String deviceId;

    @SerializedName("advertising_id")
    protected String advertisingId;

    @SerializedName("game_id")
    protected String gameId;

    @SerializedName("cid")
    protected String cid;

    @SerializedName("aid")
    protected String aid;

    @SerializedName("oid")
    protected String oid;

    /**
     * Only platform and deviceId are filled here; gameId, cid, aid and oid stay null, and so
     * unsent, unless their setter is called.
     */
    public BaseReq() {
        MetaData metaData = MetaData.getInstance(ContextManager.getApplicationContext());
        this.platform = metaData.getValue(MetaData.MetaDataKey.GOAT_PLATFORM);
        this.deviceId = Device.get(Device.Info.DEVICE_ID);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
}
