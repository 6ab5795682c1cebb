/*
 * Account, password and captcha for the resetPassword request from Unity.
 */
package com.mivelia.goatsdklib;

public class ReqResetPasswordEntity {
    public String account;
    public String password;
    public String captcha;
}
