/*
 * Gson request body that sends a username and password under the JSON keys username and password.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class LoginByUsernameAndPwd extends GoatReqBody {
  @SerializedName("username")
  public String username;
  @SerializedName("password")
  public String password;

  public LoginByUsernameAndPwd(String username, String password) {
    this.username = username;
    this.password = password;
  }
}
