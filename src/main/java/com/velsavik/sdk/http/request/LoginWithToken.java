/*
 * Request body that carries one login token, serialized under its field name.
 */
package com.velsavik.sdk.http.request;

public class LoginWithToken extends GoatReqBody {

  public String token;

  public LoginWithToken(String token) {
    this.token = token;
  }

  public String getToken() {
    return this.token;
  }
}
