/*
 * Plain bean for a player's role, holding server, role, level, balance, party, gender and creation
 * data that callers set and read back through getters. Fields are protected, so subclasses can use
 * them directly. String fields stay null and numbers stay 0 until set.
 */
package com.velsavik.sdk.bean;

public class GoatRole {

    /**
     * These are five consecutive codes, 10001 to 10005. Nothing in this class stores or checks
     * them, and goatEnterType accepts any int.
     */
    public static final int TYPE_SELECT_SERVER = 10001;
    public static final int TYPE_CREATE_ROLE = 10002;
    public static final int TYPE_ENTER_GAME = 10003;
    public static final int TYPE_LEVEL_UP = 10004;
    public static final int TYPE_EXIT_GAME = 10005;

    /**
     * 服务器id
     */
    protected String goatServerId;
    /**
     * 服务器名称
     */
    protected String goatServerName;
    /**
     * 角色id
     */
    protected String goatRoleId;
    /**
     * 角色名称
     */
    protected String goatRoleName;
    /**
     * 角色等级
     */
    protected int goatRoleLevel;
    /**
     * 货币
     */
    protected String goatBalance;
    /**
     * vip 默认0
     */
    protected int goatVipLevel;

    /**
     * 角色帮派ID
     */
    protected String goatPartyId;

    /**
     * 角色帮派名称
     */
    protected String goatPartyName;

    /**
     * 角色性别
     */
    protected int goatGender;

    /**
     * 角色创建时间
     */
    protected long goatCreateTime;

    /**
     * 类型
     */
    protected int goatEnterType;

    /**
     * 扩展
     */
    protected String goatExt;

    /**
     * 是否是在创建角色时提交的数据
     */
    protected boolean create;


    /**
     * May return null if never set. relationRole in PluginFirebase tests it with
     * TextUtils.isEmpty, which treats null and empty alike, and skips the upload in that case.
     */
    public String getGoatServerId() {
        return goatServerId;
    }

    public void setGoatServerId(String goatServerId) {
        this.goatServerId = goatServerId;
    }

    public String getGoatServerName() {
        return goatServerName;
    }

    public void setGoatServerName(String goatServerName) {
        this.goatServerName = goatServerName;
    }

    /**
     * The role id and server id go into the Firebase token cache key, so changing either one leads
     * to a new upload.
     */
    public String getGoatRoleId() {
        return goatRoleId;
    }

    public void setGoatRoleId(String goatRoleId) {
        this.goatRoleId = goatRoleId;
    }

    public String getGoatRoleName() {
        return goatRoleName;
    }

    public void setGoatRoleName(String goatRoleName) {
        this.goatRoleName = goatRoleName;
    }

    public int getGoatRoleLevel() {
        return goatRoleLevel;
    }

    public void setGoatRoleLevel(int goatRoleLevel) {
        this.goatRoleLevel = goatRoleLevel;
    }

    /**
     * The balance is kept as a String, so no numeric parsing or range check happens here.
     */
    public String getGoatBalance() {
        return goatBalance;
    }

    public void setGoatBalance(String goatBalance) {
        this.goatBalance = goatBalance;
    }

    public int getGoatVipLevel() {
        return goatVipLevel;
    }

    public void setGoatVipLevel(int goatVipLevel) {
        this.goatVipLevel = goatVipLevel;
    }

    public String getGoatPartyId() {
        return goatPartyId;
    }

    public void setGoatPartyId(String goatPartyId) {
        this.goatPartyId = goatPartyId;
    }

    public String getGoatPartyName() {
        return goatPartyName;
    }

    public void setGoatPartyName(String goatPartyName) {
        this.goatPartyName = goatPartyName;
    }

    public int getGoatGender() {
        return goatGender;
    }

    public void setGoatGender(int goatGender) {
        this.goatGender = goatGender;
    }

    /**
     * Stored as given, and the class fixes no time unit.
     */
    public long getGoatCreateTime() {
        return goatCreateTime;
    }

    public void setGoatCreateTime(long goatCreateTime) {
        this.goatCreateTime = goatCreateTime;
    }

    /**
     * Returns whatever int was set, including values outside the TYPE_ constants, or 0 if never
     * set.
     */
    public int getGoatEnterType() {
        return goatEnterType;
    }

    public void setGoatEnterType(int goatEnterType) {
        this.goatEnterType = goatEnterType;
    }

    public String getGoatExt() {
        return goatExt;
    }

    public void setGoatExt(String goatExt) {
        this.goatExt = goatExt;
    }

    /**
     * Only a stored flag; setting it changes no other field.
     */
    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }
}
