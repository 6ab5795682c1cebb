/*
 * Body for SdkService.uploadFirebaseToken (v1/firebase): the push token together with the user,
 * server and role it belongs to. A field left null is dropped from the JSON.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadFirebaseToken extends GoatReqBody {
  @SerializedName("userId")
  public String userId;
  @SerializedName("serverId")
  public String serverId;
  @SerializedName("roleId")
  public String roleId;
  @SerializedName("token")
  public String token;

  public UploadFirebaseToken(String userId, String serverId, String roleId, String token) {
    this.userId = userId;
    this.serverId = serverId;
    this.roleId = roleId;
    this.token = token;
  }
}
