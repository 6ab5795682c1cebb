/*
 * Login request from Unity; userType chooses third-party, account or quick login.
 */
package com.mivelia.goatsdklib;

public class ReqLoginEntity {
    public String userType;
    public String account;
    public String password;
}
