/*
 * Request body that asks for a captcha by email. The address goes under the JSON key username,
 * next to a type.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class SendCaptchaToEmail extends GoatReqBody {
  @SerializedName("username")
  public String email;
  @SerializedName("type")
  public String type;

  public SendCaptchaToEmail(String email, String type) {
    this.email = email;
    this.type = type;
  }
}
