/*
 * Request body for verifying a purchase receipt. It carries the sku, amount and currency, the
 * server and role details, the caller's order id, extra data, and the signature and receipt data,
 * each under a fixed JSON key.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class VerifyReceiptData extends GoatReqBody {

  /**
   * pre_pay and billing_version start with fixed default values. They are sent as they are unless
   * a caller overwrites these public fields.
   */
  @SerializedName("pre_pay")
  public String prePay = "1";
  @SerializedName("billing_version")
  public String billingVersion = "2.0.0";
  @SerializedName("skuId")
  public String skuId;
  @SerializedName("amount")
  public String amount;
  @SerializedName("currency")
  public String currency;
  @SerializedName("serverId")
  public String serverId;
  @SerializedName("serverName")
  public String serverName;
  @SerializedName("roleId")
  public String roleId;
  @SerializedName("roleName")
  public String roleName;
  @SerializedName("cpOrderId")
  public String cpOrderId;
  @SerializedName("ext")
  public String ext;
  @SerializedName("signature")
  public String signature;
  @SerializedName("receiptData")
  public String receiptData;

  /**
   * Each remaining argument is stored in the field of the same name. A null argument leaves its
   * field null, and Gson leaves null fields out of the JSON by default.
   */
  public VerifyReceiptData(String skuId, String amount, String currency,
                            String serverId, String serverName, String roleId,
                            String roleName, String cpOrderId, String ext,
                            String signature, String receiptData, String prePay) {
    this.skuId = skuId;
    this.amount = amount;
    this.currency = currency;
    this.serverId = serverId;
    this.serverName = serverName;
    this.roleId = roleId;
    this.roleName = roleName;
    this.cpOrderId = cpOrderId;
    this.ext = ext;
    this.signature = signature;
    this.receiptData = receiptData;
  }
}
