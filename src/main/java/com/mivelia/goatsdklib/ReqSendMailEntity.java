/*
 * Email address that sendEmail passes to GoatSDK.sendVerifyCode.
 */
package com.mivelia.goatsdklib;

public class ReqSendMailEntity {
    public String email;
}
