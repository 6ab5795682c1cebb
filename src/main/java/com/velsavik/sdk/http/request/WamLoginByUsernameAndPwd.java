package com.velsavik.sdk.http.request;

import com.velsavik.sdk.common.utils.Crypts;

/**
 * The stored account login in the WAM format; QuickLogin sends it as the payload of a
 * LoginByUsernameAndPwd. Signed the same way as WamLoginByThird.
 */
public class WamLoginByUsernameAndPwd extends WamReqBody {

  public String loginName;
  public String password;

  public WamLoginByUsernameAndPwd(String loginName, String password) {
    long millis = System.currentTimeMillis();
    timestamp = millis + "";

    this.loginName = loginName;
    this.password = password;
    this.thirdPlate = "efun";

    String temp = "YOUR_SIGN_KEY" + millis + this.loginName + this.password + this.gameCode + this.platForm;
    signature = Crypts.md5(temp).toUpperCase();
  }
}
