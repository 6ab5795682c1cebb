/*
 * Role details from Unity, used to open the customer service screen.
 */
package com.mivelia.goatsdklib;

public class ReqCustomServiceEntity {
    public String roleId;
    public String roleName;
    public String serverName;
    public int serverId;
    public int roleLevel;
}
