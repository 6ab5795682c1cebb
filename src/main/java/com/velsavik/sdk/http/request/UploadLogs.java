/*
 * Body for BaseApiService.uploadLogs: all the log text travels as one string under logs.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadLogs extends GoatReqBody {
  @SerializedName("logs")
  public String logs;

  public UploadLogs(String logs) {
    this.logs = logs;
  }
}
