/*
 * Body for SdkService.uploadAdjustId (v1/adjust): the user's id and the Adjust id, sent under
 * their field names.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadAdjustId extends GoatReqBody {
  @SerializedName("userId")
  public String userId;
  @SerializedName("adjustId")
  public String adjustId;

  public UploadAdjustId(String userId, String adjustId) {
    this.userId = userId;
    this.adjustId = adjustId;
  }
}
