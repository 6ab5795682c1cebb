/*
 * Request body that verifies a receipt against an existing order id. It sends only the order id,
 * signature and receipt data, not the full purchase details.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class VerifyReceiptDataWithOrderId extends GoatReqBody {

  @SerializedName("orderId")
  public String orderId;
  @SerializedName("signature")
  public String signature;
  @SerializedName("receiptData")
  public String receiptData;

  public VerifyReceiptDataWithOrderId(String orderId, String signature,
                String receiptData) {
    this.orderId = orderId;
    this.signature = signature;
    this.receiptData = receiptData;
  }
}
