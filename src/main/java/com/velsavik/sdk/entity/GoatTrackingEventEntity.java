/*
 * Mutable holder describing one tracking event: its name, a Bundle of contents, the channels it
 * targets, and the role and server context of the player. Setters store values as given with no
 * checks, so unset strings and arrays stay null and unset numbers stay 0.
 */
package com.velsavik.sdk.entity;

import android.os.Bundle;

public class GoatTrackingEventEntity {
  /**
   * String constants naming event channels; nothing in this class reads them.
   */
  public static final String EVENT_CHANNEL_ALL = "ALL";
  public static final String EVENT_CHANNEL_ADJUST = "ADJUST";
  public static final String EVENT_CHANNEL_FACEBOOK = "FACEBOOK";
  public static final String EVENT_CHANNEL_FIREBASE = "FIREBASE";
  public static final String EVENT_CHANNEL_GOAT = "GOAT";
  /**
   * 标识一个事件的名称
   */
  private String eventName;
  /**
   * 事件的内容
   */
  private Bundle bundle;
  /**
   * 部署的渠道
   */
  private String[] eventChannel;
  /**
   * 角色ID
   */
  private String roleID;
  /**
   * 角色名称
   */
  private String roleName;
  /**
   * 角色等级
   */
  private int roleLevel;
  /**
   * 区服编号
   */
  private int serverID;
  /**
   * 区服名称
   */
  private String serverName;
  /**
   * 货币数量
   */
  private int moneyNum;
  /**
   * 角色创建时间
   */
  private long roleCreateTime;
  /**
   * 角色的VIP等级
   */
  private String vip;

  public Bundle getBundle() {
    return bundle;
  }

  /**
   * Returns the stored array itself rather than a copy, or null if no channel was ever set.
   */
  public String[] getEventChannel() {
    return eventChannel;
  }

  public String getEventName() {
    return eventName;
  }

  public int getMoneyNum() {
    return moneyNum;
  }

  public long getRoleCreateTime() {
    return roleCreateTime;
  }

  public String getRoleID() {
    return roleID;
  }

  public int getRoleLevel() {
    return roleLevel;
  }

  public String getRoleName() {
    return roleName;
  }

  public int getServerID() {
    return serverID;
  }

  public String getServerName() {
    return serverName;
  }

  public String getVip() {
    return vip;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  /**
   * As a varargs setter, setEventChannel() stores an empty array and setEventChannel("A", "B") a
   * two-element array; an array passed directly is kept as is, so later changes to it show through
   * getEventChannel().
   */
  public void setEventChannel(String... eventChannel) {
    this.eventChannel = eventChannel;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  public void setMoneyNum(int moneyNum) {
    this.moneyNum = moneyNum;
  }

  public void setRoleCreateTime(long roleCreateTime) {
    this.roleCreateTime = roleCreateTime;
  }

  public void setRoleID(String roleId) {
    this.roleID = roleId;
  }

  public void setRoleLevel(int roleLevel) {
    this.roleLevel = roleLevel;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public void setServerID(int serverId) {
    this.serverID = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setVip(String vip) {
    this.vip = vip;
  }

  @Override
  public String toString() {
    // Only role, server, money, creation time and vip appear in the text; eventName, bundle and
    // eventChannel are left out.
    return "GoatTrackingEventEntity{" +
        ", roleID='" + roleID + '\'' +
        ", roleName='" + roleName + '\'' +
        ", roleLevel=" + roleLevel +
        ", serverID=" + serverID +
        ", serverName='" + serverName + '\'' +
        ", moneyNum=" + moneyNum +
        ", roleCreateTime=" + roleCreateTime +
        ", vip='" + vip + '\'' +
        '}';
  }
}
