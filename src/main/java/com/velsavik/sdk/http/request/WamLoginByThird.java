/*
 * Builds a signed third-party login body on top of the device fields that WamReqBody fills in.
 * Both constructors call setData. setData stamps the current time, sets the third-party id (either
 * the given one or, for the last-used login type, one looked up from storage or the device), and
 * adds Facebook business data for fb. Last, it computes the signature over the final values.
 */
package com.velsavik.sdk.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.ContextManager;
import com.velsavik.sdk.common.utils.Crypts;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.storage.WamStorage;

public class WamLoginByThird extends WamReqBody {

  public WamLoginByThird(String thirdId, String thirdPlate) {
    setData(thirdId, thirdPlate, false);
  }

  /**
   * Last-login form: setData finds the id from the platform value, so an empty string is passed
   * here.
   */
  public WamLoginByThird(String thirdPlate) {
    setData("", thirdPlate, true);
  }

  private void setData(String thirdId, String thirdPlate, boolean isLast) {
    Context c = ContextManager.getContext();
    long millis = System.currentTimeMillis();
    timestamp = millis + "";

    this.thirdPlate = thirdPlate;
    this.thirdId = thirdId;

    // Resolve the stored id of the last used login type
    if (isLast) {
      if ("google".equals(this.thirdPlate)) {
        this.thirdId = WamStorage.getGoogleUserId(c);
      } else if ("fb".equals(this.thirdPlate)) {
        this.thirdId = WamStorage.getFacebookUserId(c);
      } else if ("mac".equals(this.thirdPlate)) {
        this.thirdId = Device.get(Device.Info.EFUN_DEVICE_ID);
        // For mac, an empty device id falls back to the advertising id that the superclass
        // constructor already set.
        if (TextUtils.isEmpty(this.thirdId)) {
          this.thirdId = this.advertisingId;
        }
      } else if ("efun".equals(this.thirdPlate)) {
        // efun cannot be resolved as a last login type. Any other platform value that is not
        // matched keeps the empty id.
        throw new IllegalArgumentException("Last Login Type is error");
      }
    }

    if ("fb".equals(this.thirdPlate)) {
      this.apps = WamStorage.getFacebookBusinessId(c);
      this.unionId = WamStorage.getFacebookBusinessToken(c);
    }

    // The signature is the upper-case MD5 of the key, the same millis stored in timestamp,
    // thirdId, thirdPlate, gameCode and platForm, joined in that order. Changing any of these
    // fields afterwards makes the signature wrong.
    String temp = "YOUR_SIGN_KEY" + millis + this.thirdId + this.thirdPlate + this.gameCode + this.platForm;
    signature = Crypts.md5(temp).toUpperCase();
  }
}
