package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRedDotCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.ContextHolder;

/**
 * SDK 对外的调用入口类
 *
 */
public class GoatPlatform {

    /**
     * 初始化SDK
     *
     * @param context
     */
    public static void gtInit(Activity context) {
        // Every method of this class only forwards to the ContextHolder singleton. No checks are
        // added here, so null arguments reach the holder unchanged.
        ContextHolder.getInstance().init(context);
    }


    /**
     * @param context activity
     * @param debug   isDebug
     */
    public static void gtInit(Activity context, boolean debug) {
        // Same as gtInit(Activity), but the debug flag is passed through to the holder.
        ContextHolder.getInstance().init(context, debug);
    }

    /**
     * 登录流程
     *
     * @param activity
     * @param callback 登录回调
     */
    public static void gtLogin(Activity activity, GoatLoginCallback callback) {
        // The activity argument is not used. This behaves exactly like the deprecated
        // gtLogin(callback).
        ContextHolder.getInstance().login(callback);
    }

    /**
     * 登录流程
     *
     * @param callback 登录回调
     */
    @Deprecated
    public static void gtLogin(GoatLoginCallback callback) {
        ContextHolder.getInstance().login(callback);
    }

    /**
     * 登录流程
     *
     * @param callback 登录回调
     */
    @Deprecated
    public static void gtVisitorLogin(GoatLoginCallback callback) {
        // This goes to visitorLogin, not login, despite the shared description above.
        ContextHolder.getInstance().visitorLogin(callback);
    }

    /**
     * 账号密码登录流程
     *
     * @param acc      账号
     * @param pwd      密码
     * @param callback 登录回调
     */
    public static void gtAccountLogin(String acc, String pwd, GoatLoginCallback callback) {
        ContextHolder.getInstance().accountLogin(acc, pwd, callback);
    }

    /**
     * 第三方社交平台登录
     *
     * @param activity
     * @param social   FB or Google
     * @param callback
     */
    public static void gtSocialLogin(Activity activity, String social, GoatLoginCallback callback) {
        // The social name is forwarded as given. Nothing here checks that it names a supported
        // platform.
        ContextHolder.getInstance().socialLogin(activity, social, callback);
    }

    /**
     * 注册流程
     *
     * @param acc      账号
     * @param pwd      密码
     * @param code     注册码
     * @param callback 注册回调
     */
    @Deprecated
    public static void gtRegister(String acc, String pwd, String code, GoatRegisterCallback callback) {
        ContextHolder.getInstance().register(acc, pwd, code, callback);
    }

    /**
     * 重置密码流程
     *
     * @param acc      账号
     * @param code     验证码
     * @param pwd      新密码
     * @param callback 回调
     */
    public static void gtResetPassword(String acc, String code, String pwd, GoatResetPasswordCallback callback) {
        ContextHolder.getInstance().resetPassword(acc, code, pwd, callback);
    }

    /**
     * 发送验证码
     *
     * @param acc      账号
     * @param callback 回调
     */
    public static void gtSendEmail(String acc, GoatSendEmailCallback callback) {
        ContextHolder.getInstance().sendEmail(acc, callback);
    }

    /**
     * 更改密码流程
     *
     * @param acc         账号
     * @param oldPassword 旧密码
     * @param callback    回调
     */
    public static void gtChangePassword(String acc, String oldPassword, GoatResetPasswordCallback callback) {
        ContextHolder.getInstance().changePassword(acc, oldPassword, callback);
    }


    /**
     * 账号绑定流程
     *
     * @param email
     * @param account  账号
     * @param password 密码
     * @param callback 绑定回调
     */
    public static void gtBindingAccount(String email, String account, String password, GoatBindCallback callback) {
        // Account binding always passes the type "common" in the slot where social binding passes
        // the platform name.
        ContextHolder.getInstance().bindAccount(email, account, password, "common", callback);
    }

    /**
     *
     *
     * @param activity
     * @param social   FB or Google
     * @param callback
     */
    public static void gtBindingSocial(Activity activity, String social, GoatBindCallback callback) {
        // Email, account and password are null, and the social string becomes the binding type.
        // The activity is not used, so this matches the deprecated overload below.
        ContextHolder.getInstance().bindAccount(null, null, null, social, callback);
    }

    /**
     * Deprecated form of social binding. It forwards identically, only without an activity.
     */
    @Deprecated
    public static void gtBindingSocial(String social, GoatBindCallback callback) {
        ContextHolder.getInstance().bindAccount(null, null, null, social, callback);
    }

    /**
     * 发起分享到Facebook请求
     *
     * @param activity
     * @param url      需要分享出去的链接
     * @param callback
     */
    public static void gtShareUrlToFb(Activity activity, String url, GoatShareCallback callback) {
        ContextHolder.getInstance().shareUrlToFb(activity, url, callback);
    }

    /**
     * 发起分享到Facebook的图片请求
     *
     * @param activity
     * @param bitmap   需要分享出去的图片
     * @param callback
     */
    public static void gtShareImageToFb(Activity activity, Bitmap bitmap, GoatShareCallback callback) {
        ContextHolder.getInstance().shareImageToFb(activity, bitmap, callback);
    }

    /**
     * 绑定玩家角色信息
     *
     * @param areaId    区服ID
     * @param rolId     角色ID
     * @param roleName  角色名称
     * @param roleLevel 角色等级
     */
    public static void gtBindRole(int areaId, String rolId, String roleName, String roleLevel) {
        ContextHolder.getInstance().bindRole(areaId, rolId, roleName, roleLevel);
    }

    /**
     * 绑定玩家角色信息
     *
     * @param areaId    区服ID
     * @param rolId     角色ID
     * @param roleName  角色名称
     * @param roleLevel 角色等级
     */
    @Deprecated
    public static void gtUserRole(int areaId, String rolId, String roleName, String roleLevel) {
        // Deprecated alias that reaches the same bindRole call as gtBindRole.
        ContextHolder.getInstance().bindRole(areaId, rolId, roleName, roleLevel);
    }

    /**
     * 处理结果返回
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, @Nullable Intent data) {
        // The activity is ignored and only the codes and intent are forwarded. Calling both
        // overloads for one result forwards it twice.
        ContextHolder.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Deprecated
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ContextHolder.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SDK onResume 时机
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        // The activity is ignored, so this is identical to the deprecated no-argument onResume.
        ContextHolder.getInstance().onResume();
    }

    @Deprecated
    public static void onResume() {
        ContextHolder.getInstance().onResume();
    }

    /**
     * SDK onDestroy 时机
     *
     * @param activity
     */
    public static void onDestroy(Activity activity) {
        // The activity is ignored, so this is identical to the deprecated no-argument onDestroy.
        ContextHolder.getInstance().onDestroy();
    }

    @Deprecated
    public static void onDestroy() {
        ContextHolder.getInstance().onDestroy();
    }

    /**
     * 注销SDK  (可选接口)
     */
    @Deprecated
    public static void gtLogOut() {
        // Deprecated here, although GoatPlatformUI.gtLogOut forwards to the same holder call.
        ContextHolder.getInstance().logOut();
    }

    /**
     * 发起支付
     *
     * @param activity
     * @param iapEntity
     * @param callback
     */
    public static void gtPay(Activity activity, GoatPayEntity iapEntity, GoatPayCallback callback) {
        ContextHolder.getInstance().pay(activity, iapEntity, callback);
    }

    /**
     * Pre-registration reward reuses the pay entity and pay callback types but goes to a separate
     * holder method.
     */
    public static void gtPreRegReward(Activity activity, GoatPayEntity iapEntity, GoatPayCallback callback) {
        ContextHolder.getInstance().preRegReward(activity, iapEntity, callback);
    }

    /**
     * 开始Facebook邀请流程
     *
     * @param activity
     * @param msg
     */
    public static void gtInviteToFb(Activity activity, String msg, GoatInviteCallback callback) {
        ContextHolder.getInstance().inviteToFb(activity, msg, callback);
    }

    /**
     * 打开客服
     *
     * @param activity
     * @param customerID
     * @param type
     * @param gameLevel
     * @param extra
     */
    public static void gtCustomService(Activity activity, String customerID, String type, int gameLevel, int vipLevel, String extra) {
        // gameLevel and vipLevel are forwarded as given. No range checks happen here.
        ContextHolder.getInstance().customService(activity, customerID, type, gameLevel, vipLevel, extra);
    }

    /**
     * Older form with no customer data. It goes to a separate holder overload.
     */
    @Deprecated
    public static void gtCustomService(Activity activity) {
        ContextHolder.getInstance().customService(activity);
    }

    /**
     * 申请存储权限
     *
     * @param callback
     */
    public static void gtStoragePermissions(Activity activity, GoatPermissionCallback callback) {
        ContextHolder.getInstance().requestStoragePermissions(activity, callback);
    }


    /**
     * 获取deviceId
     */
    public static String gtDeviceId() {
        return ContextHolder.getInstance().getDeviceId();
    }

    /**
     * getInstance() runs first and its result is unused. setUserInfo is a static member of
     * ContextHolder.
     */
    public static void gtSetUserInfo(String productName) {
        ContextHolder.getInstance();
        ContextHolder.setUserInfo(productName);
    }


    /**
     * 获取手机网络网络连接类型
     */
    public static String gtNetWorkType() {
        return ContextHolder.getInstance().getNetworkType();
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static String gtDeviceModel() {
        return ContextHolder.getInstance().getDeviceModel();
    }

    /**
     * 获取广告ID
     *
     * @return
     */
    public static String gtAdId() {
        return ContextHolder.getInstance().getAdId();
    }

    /**
     * 获取当前APP所在的平台
     *
     * @return
     */
    public static String gtPlatform() {
        return ContextHolder.getInstance().getPlatform();
    }


    /**
     * 获取系统公告
     *
     * @param activity
     * @param callback
     */
    public static void gtAnnouncement(Activity activity, GoatAnnounceCallback callback) {
        // Same pattern as gtSetUserInfo: the instance is obtained and then a static holder method
        // is called.
        ContextHolder.getInstance();
        ContextHolder.announcement(activity, callback);
    }

    /**
     * 获取小红点状态
     *
     * @param callback
     */
    public static void gtRedDot(GoatRedDotCallback callback) {
        // Same pattern: the result of getInstance() is discarded and redDot is static.
        ContextHolder.getInstance();
        ContextHolder.redDot(callback);
    }

    public static void gtOpenUrl(Activity activity, String url) {
        ContextHolder.getInstance().openUrl(activity, url);
    }

    /**
     * Omits the activity and goes to a separate holder overload from gtOpenUrl(Activity, String).
     */
    @Deprecated
    public static void gtOpenUrl(String url) {
        ContextHolder.getInstance().openUrl(url);
    }

    /**
     * 打开应用商店
     *
     * @param activity
     */
    public static void gtOpenMarket(Activity activity) {
        ContextHolder.getInstance().openMarket(activity);
    }

    /**
     * 客服
     *
     * @param activity
     */
    public static void gtXkService(Activity activity) {
        ContextHolder.getInstance().xkService(activity);
    }

    /***
     * 埋点事件
     * @param activity
     */
    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity eventEntity) {
        ContextHolder.getInstance().trackEvent(activity, eventEntity);
    }
}
