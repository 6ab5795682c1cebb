/*
 * Base login request body. Its constructor collects app, device and attribution fields, so
 * subclasses only add their own values. Fixed values such as gameCode, platForm and appPlatform
 * are set first. Partner, advertiser and device details are then read from WamStorage and Device,
 * using the context held by ContextManager. Fields serialize under their own names, except
 * advertisingId, which is sent as advertising_id.
 */
package com.velsavik.sdk.http.request;

import android.content.Context;
import android.os.Build;

import com.velsavik.sdk.common.utils.ContextManager;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.annotations.SerializedName;

public class WamReqBody {

  public String signature;
  public String thirdId;
  public String timestamp;
  public String mac;
  public String imei;
  public String requestAddress;
  public String gameCode;
  public String thirdPlate;
  public String platForm;
  public String apps; // facebook business id
  public String token;
  public String unionId; // facebook business token
  public String referrer;
  public String appPlatform;
  public String partner;
  public String advertiser;
  public String androidid;
  public String language;
  public String packageName;
  public String versionCode;
  public String gameVersion;
  public String eid;
  @SerializedName("advertising_id")
  public String advertisingId;
  public String deviceType;
  public String systemVersion;

  public WamReqBody() {
    // Fields with no natural value start as empty strings rather than null, so Gson still includes
    // them in the JSON.
    token = "";
    mac = "";
    imei = "";
    requestAddress = "";
    gameCode = "stgl";
    thirdPlate = "";
    platForm = "android";
    apps = "";
    unionId = "";
    referrer = "";

    // ContextManager must already hold a context, because getPackageName is called on it directly.
    Context context = ContextManager.getContext();
    appPlatform = "e00001";
    partner = WamStorage.getPartner(context);
    advertiser = WamStorage.getAdvertiser(context);
    androidid = Device.getAndroidId(context);
    language = Device.get(Device.Info.LANGUAGE);
    packageName = context.getPackageName();
    versionCode = Device.get(Device.Info.VERSION_CODE);
    gameVersion = Device.get(Device.Info.VERSION_NAME);
    eid = Device.get(Device.Info.EFUN_DEVICE_ID);
    advertisingId = Device.get(Device.Info.ADVERTISING_ID);
    // deviceType joins the manufacturer and the model with @@; for example, manufacturer X and
    // model Y give X@@Y. getSysInfo turns any null build value into an empty string.
    deviceType = getSysInfo(Build.MANUFACTURER) + "@@" + getSysInfo(Build.MODEL);
    systemVersion = getSysInfo(Build.VERSION.RELEASE);
  }

  private String getSysInfo(String info) {
    return info != null ? info : "";
  }
}
