/*
 * Body for ApiService.resetPassword: the email field is sent under username, pwd under password
 * and vc under captcha, the same names the binding body uses.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class ResetPassword extends GoatReqBody {
  @SerializedName("username")
  public String email;
  @SerializedName("password")
  public String pwd;
  @SerializedName("captcha")
  public String vc;

  public ResetPassword(String email, String pwd, String vc) {
    this.email = email;
    this.pwd = pwd;
    this.vc = vc;
  }
}
