/*
 * Deprecated static facade in which every method fetches the ContextHolder singleton and forwards
 * its arguments unchanged, returning ContextHolder's value for the getters. It keeps no state of
 * its own, so any call order or lifetime rule comes from ContextHolder. Most methods mirror
 * GoatPlatform. Login, binding and account switching instead reach loginDialog, binding and
 * switchAccount, which GoatPlatform does not call.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.ContextHolder;

/**
 * SDK 对外的调用入口类
 */

@Deprecated
public class GoatPlatformUI {

    /**
     * 初始化SDK
     *
     * @param context
     */
    public static void gtInit(Activity context) {
        // Same single-argument init that GoatPlatform.gtInit(Activity) uses; no variant with a
        // debug flag is offered here.
        ContextHolder.getInstance().init(context);
    }

    /**
     * 登录流程
     *
     * @param callback 登录回调
     */
    public static void gtLogin(GoatLoginCallback callback) {
        // Goes to loginDialog, whereas GoatPlatform.gtLogin calls login.
        ContextHolder.getInstance().loginDialog(callback);
    }

    /**
     * 初始化绑定流程
     *
     * @param callback 绑定回调
     */
    public static void gtBinding(GoatBindCallback callback) {
        // binding takes only the callback, while GoatPlatform's binding entry points call
        // bindAccount with account details or a social type.
        ContextHolder.getInstance().binding(callback);
    }

    /**
     * 注销SDK  (可选接口)
     */
    public static void gtLogOut() {
        // Same target as the deprecated GoatPlatform.gtLogOut.
        ContextHolder.getInstance().logOut();
    }

    /**
     * 切换账号调用接口
     *
     * @param callback
     */
    public static void gtSwitchAccount(GoatLoginCallback callback) {
        // GoatPlatform has no entry point that calls switchAccount.
        ContextHolder.getInstance().switchAccount(callback);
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
     * 处理结果返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Takes no activity, like GoatPlatform's deprecated overload; both forward the same three
        // values.
        ContextHolder.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * SDK onDestroy 时机
     */
    public static void onDestroy() {
        // Same as GoatPlatform's deprecated no-argument onDestroy.
        ContextHolder.getInstance().onDestroy();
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
     */
    public static void gtCustomService(Activity activity) {
        // No customer ID, type or levels are passed; the customService(Activity) overload is used,
        // as in GoatPlatform's deprecated form.
        ContextHolder.getInstance().customService(activity);
    }

    /**
     * 获取deviceId
     */
    public static String gtDeviceId() {
        // Returns ContextHolder's value directly; nothing is cached here, so each call asks again.
        return ContextHolder.getInstance().getDeviceId();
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
     * 获取当前APP所在的平台
     *
     * @return
     */
    public static String gtPlatform() {
        return ContextHolder.getInstance().getPlatform();
    }

    /***
     * 埋点事件
     * @param activity
     */
    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity eventEntity) {
        ContextHolder.getInstance().trackEvent(activity, eventEntity);
    }
}
