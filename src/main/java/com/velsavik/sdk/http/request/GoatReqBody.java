package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * The base of every request body or query map sent to the game server. payload carries an extra
 * JSON document when a login replays a stored account.
 */
public class GoatReqBody {
  @SerializedName("payload")
  public String payload;
}
