/*
 * Body for BaseApiService.uploadRoleInfo (v1/role): the game server and the role, each as an id
 * and a display name. The JSON names are the same as the field names.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class UploadRoleInfo extends GoatReqBody {
  @SerializedName("serverId")
  public String serverId;
  @SerializedName("serverName")
  public String serverName;
  @SerializedName("roleId")
  public String roleId;
  @SerializedName("roleName")
  public String roleName;

  public UploadRoleInfo(String serverId, String serverName, String roleId, String roleName) {
    this.serverId = serverId;
    this.serverName = serverName;
    this.roleId = roleId;
    this.roleName = roleName;
  }
}
