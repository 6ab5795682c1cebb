/*
 * Body for BaseApiService.loginWithBindThird (v1/socialiteLogin): thirdName is sent as type, and
 * openDataJson is sent as openData, a JSON string rather than a nested object.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class LoginWithBindThird extends GoatReqBody {
  @SerializedName("type")
  public String thirdName;
  @SerializedName("openData")
  public String openDataJson;

  public LoginWithBindThird(String thirdName, String openDataJson) {
    this.thirdName = thirdName;
    this.openDataJson = openDataJson;
  }
}
