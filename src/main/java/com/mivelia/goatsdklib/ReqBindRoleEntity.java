/*
 * Role report parsed from Unity JSON; the numeric serverId is later converted to text.
 */
package com.mivelia.goatsdklib;

public class ReqBindRoleEntity {
    public String roleID;
    public String roleName;
    public String serverName;
    public int serverId;
}
