/*
 * Purchase order parsed from Unity JSON; parsePayData copies most of these fields into a GoatPay,
 * with amount kept as a double.
 */
package com.mivelia.goatsdklib;

public class ReqPayEntity {
    public String skuID;
    public String skuDesc;
    public double amount;
    public String currency;
    public String serverID;
    public String serverName;
    public String roleID;
    public String roleName;
    public String cpOrderID;
    public String cpExt;
    public int roleLevel;
}
