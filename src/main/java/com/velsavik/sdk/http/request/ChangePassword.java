/*
 * Body for ApiService.changePassword, where the fields oldPwd and newPwd go out as oldPassword and
 * newPassword, beside the inherited payload.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class ChangePassword extends GoatReqBody {
  @SerializedName("oldPassword")
  public String oldPwd;
  @SerializedName("newPassword")
  public String newPwd;

  public ChangePassword(String oldPwd, String newPwd) {
    this.oldPwd = oldPwd;
    this.newPwd = newPwd;
  }
}
