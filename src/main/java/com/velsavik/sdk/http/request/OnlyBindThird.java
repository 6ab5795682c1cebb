/*
 * Body for BaseApiService.onlyBindThird (v1/binding/third): the provider type, its openId and
 * openUserInfo, each a plain string; Gson leaves out any field that is null.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class OnlyBindThird extends GoatReqBody {
  @SerializedName("type")
  public String type;
  @SerializedName("openId")
  public String openId;
  @SerializedName("openUserInfo")
  public String openUserInfo;

  public OnlyBindThird(String type, String openId, String openUserInfo) {
    this.type = type;
    this.openId = openId;
    this.openUserInfo = openUserInfo;
  }
}
