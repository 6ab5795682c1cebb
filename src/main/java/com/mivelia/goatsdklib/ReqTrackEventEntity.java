/*
 * Analytics event from Unity; trackEvent sends eventName and turns the role fields into a string
 * map.
 */
package com.mivelia.goatsdklib;

import java.util.Map;

public class ReqTrackEventEntity {
    public String eventName;
    public String roleID;
    public String roleName;
    public String serverName;
    public int serverID;
    public int roleLevel;
    public Map<String, String> paramsMap;
    public String[] chanels;
}
