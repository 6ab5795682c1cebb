/*
 * Bind request from Unity; bindType selects third-party binding or account-with-captcha binding.
 */
package com.mivelia.goatsdklib;

public class ReqBindEntity {
    public String bindType;
    public String account;
    public String password;
    public String captcha;
}
