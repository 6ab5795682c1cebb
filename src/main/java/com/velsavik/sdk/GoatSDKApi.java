package com.velsavik.sdk;

import android.app.Activity;

import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.google.gson.JsonObject;

/**
 * The contract GoatSDK implements. GoatSDK checks string arguments for null or empty and shows a
 * toast before any request goes out.
 */
interface GoatSDKApi {

    /**
     * Fetches the customer-service unread status. The result is delivered as a raw JsonObject, not
     * parsed into a bean.
     */
    void getCsUnReadStatus(Activity activity, GoatIDispatcher<JsonObject> callback);

    /**
     * 进入客服 (打开客服界面)
     *
     * @param activity 具柄类
     * @param goatRole 角色
     */
    void launchCustomService(Activity activity, GoatRole goatRole);

    /**
     * 使用邮箱登录
     *
     * @param activity 具柄
     * @param username 邮箱
     * @param callback success:登录成功
     */
    void loginByUsernameAndPwd(Activity activity, String username, String pwd, GoatIDispatcher<GoatUser> callback);

    /**
     * 游客绑定邮箱
     *
     * @param activity 具柄
     * @param username 邮箱
     * @param pwd      密码
     * @param vc       验证码
     * @param callback success: 表示成功
     * @implNote 需要先调用sendVerifyCode方法
     */
    void bindWithUsernameAndPwd(Activity activity, String username, String pwd, String vc, GoatIDispatcher<GoatUser> callback);

    /**
     * 发送邮箱验证码
     */
    void sendVerifyCode(Activity activity, String email, GoatIDispatcher<None> callback);


    /**
     * 重置密码
     *
     * @param activity 具柄
     * @param username 邮箱
     * @param pwd      新密码
     * @param vc       验证码
     * @param callback 回调 success: 表示成功
     * @implNote 需要先调用sendVerifyCode
     */
    void resetPassword(Activity activity, String username, String pwd, String vc, GoatIDispatcher<None> callback);

    /**
     * 修改密码
     *
     * @param activity 具柄
     * @param pwd      原密码
     * @param newPwd   新密码
     * @param callback 回调
     */
    void changePassword(Activity activity, String pwd, String newPwd, GoatIDispatcher<None> callback);


}
