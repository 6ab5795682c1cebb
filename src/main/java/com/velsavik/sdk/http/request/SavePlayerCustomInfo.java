/*
 * Request body that sends the player's custom info string under the JSON key info.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class SavePlayerCustomInfo extends GoatReqBody {
  @SerializedName("info")
  public String customInfo;

  public SavePlayerCustomInfo(String customInfo) {
    this.customInfo = customInfo;
  }
}
