/*
 * Body for ApiService.bindWithUsernameAndPwd (v1/binding/email): the username, the password and
 * vc, which is serialized under the JSON name captcha.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class BindWithUsernameAndPwd extends GoatReqBody {
  @SerializedName("username")
  public String username;
  @SerializedName("password")
  public String password;
  @SerializedName("captcha")
  public String vc;

  public BindWithUsernameAndPwd(String username, String password, String vc) {
    this.username = username;
    this.password = password;
    this.vc = vc;
  }
}
