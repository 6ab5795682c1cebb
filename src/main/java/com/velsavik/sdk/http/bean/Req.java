/*
 * Request bean that takes the advertising id from the device and uses the OAID instead on huawei
 * platforms when that id is empty.
 */
package com.velsavik.sdk.http.bean;

import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Device;

public class Req extends BaseReq {
  public Req() {
    this.advertisingId = Device.get(Device.Info.ADVERTISING_ID);
    if ("huawei".equals(this.platform.toLowerCase()) && TextUtils.isEmpty(this.advertisingId)) {
      this.advertisingId = Device.get(Device.Info.OAID);
    }
  }
}
