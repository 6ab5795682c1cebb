/*
 * Old and new password pair that changePassword parses from Unity JSON.
 */
package com.mivelia.goatsdklib;

public class ReqChangePasswordEntity {
    public String oldPassword;
    public String newPassword;
}
