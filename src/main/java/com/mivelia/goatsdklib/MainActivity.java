/*
 * Bridge activity that receives requests from Unity as JSON strings, forwards them to GoatSDK and
 * reports outcomes back. Most entry points check their argument with judgeUnityJsonArgs, parse it
 * with Gson into a Req*Entity, map it onto GoatSDK beans, and pass one of the callback fields.
 * Those callbacks mostly fill a CommonResEntity with a funcName such as loginResult or payResult,
 * then hand it to notifyResultToUnity, which sends a single JSON message to the fixed GameObject
 * and method. Payment and customer service calls are posted to the UI thread; the others call
 * GoatSDK on the calling thread.
 */
package com.mivelia.goatsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.notification.google.utils.GoatMessageDispatcherHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    //定义unity的gameobject名称和要调用的方法
    //Unity的方法固定参数为一个string类型的json
    //Unity方法内部再进行json解析处理

    private String UnitySDKObjName = "SdkServiceProvider";
    /**
     * Every reply goes to this one Unity method; the funcName inside the JSON tells Unity which
     * request the message answers.
     */
    private String UnityFuncName = "OnReceiveMessage";
    /**
     * These are the bindType values that doBind recognizes; doLogin compares userType against the
     * same words written as literals.
     */
    private final String BIND_TYPE_COMMON = "common";
    private final String BIND_TYPE_FACEBOOK = "facebook";
    private final String BIND_TYPE_GOOGLE = "google";
    /**
     * Holds the last user returned by a successful login; each later success replaces it.
     */
    private GoatUser goatUserEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GoatSDK is started for this activity with an empty product-id list; SKU ids reach the
        // SDK separately through updateSkuLists.
        ArrayList<String> pIds = new ArrayList<String>();
        GoatSDK.getInstance().initActivity(this, pIds);
        GoatMessageDispatcherHelper.onCreateMainActivity(this, true);
    }

    /*
     * 更新商品sku列表
     * @param skuString 商品id 用";"分隔
     */
    public void updateSkuLists(String skuString) {
        // String.split drops trailing empty strings but keeps inner ones: "a;b;" gives [a, b],
        // while "a;;b" gives [a, "", b]. A null argument throws here, before the SDK is called.
        String[] arrSku = skuString.split(";");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arrSku.length; i++) {
            list.add(arrSku[i]);
        }
        GoatSDK.getInstance().updateSkuLists(this, list);
    }

    //将结果转为json,发送给Unity的GameObject上的脚本方法
    private void notifyResultToUnity(Object objResult) {
        // Gson writes every public field. Unset numbers and booleans appear as 0 and false, while
        // null strings are left out, so a failure reply has no userInfo key.
        String result = new Gson().toJson(objResult);
        Log.d("CG SDK-->Unity", result);
        UnityPlayer.UnitySendMessage(UnitySDKObjName, UnityFuncName, result);
    }


    /**
     * 重写 onActivityResult，调用GoatSDK对应的方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to GoatSDK after the superclass has handled it.
        GoatSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }


    /**
     * Shared guard for the JSON entry points. Null or empty input is logged and rejected, so the
     * caller returns without sending any reply to Unity; whitespace-only or malformed JSON passes
     * and is left to Gson.
     */
    private boolean judgeUnityJsonArgs(String jsonStr) {
        if (jsonStr == null || jsonStr.length() == 0) {
            Log.e("SDK MainActivity", "传入的登陆参数是空");
            return false;
        }
        return true;
    }

    public void doLogin(String jsonStr) {
        if (!judgeUnityJsonArgs(jsonStr))
            return;
        Log.d("CG SDK登录参数", "收到参数,长度:" + jsonStr.length());
        Gson gson = new Gson();
        // fromJson maps JSON keys onto the public fields by name; keys absent from the JSON leave
        // those fields null.
        ReqLoginEntity loginEntity = gson.fromJson(jsonStr, ReqLoginEntity.class);
        // userType must be present, because equals is called on it. For example, "facebook" goes
        // to loginByThird, "common" goes to the account and password login, and any other value
        // such as "guest" falls through to quickLogin.
        if (loginEntity.userType.equals("google") || loginEntity.userType.equals("facebook")) {
            GoatSDK.getInstance().loginByThird(this, loginEntity.userType, loginCallback);
        } else if (loginEntity.userType.equals("common")) {
            GoatSDK.getInstance().loginByUsernameAndPwd(this, loginEntity.account, loginEntity.password, loginCallback);
        } else {
            GoatSDK.getInstance().quickLogin(this, loginCallback);
        }


    }

    /**
     * Created once per activity and shared by all three login paths in doLogin, so each of them
     * reports through the same loginResult reply.
     */
    private GoatIDispatcher<GoatUser> loginCallback = new GoatIDispatcherCallback<GoatUser>() {
        @Override
        public void onSuccess(String msg, GoatUser returnData) {
            // 获取用户信息，具体内容可查看GoatUser类的参数
            goatUserEntity = returnData;
            String aliasId = goatUserEntity.getAliasId();
            String userId = goatUserEntity.getUserId();
            String userType = goatUserEntity.getUserType();
            String nick = goatUserEntity.getNick();
            boolean isBinded = goatUserEntity.isBound();
            CommonResEntity resEntity = new CommonResEntity();
            resEntity.funcName = "loginResult";
            // userInfo holds the user as a JSON string built by GetData, so Unity sees it as an
            // escaped string inside the outer JSON and must parse it a second time.
            resEntity.userInfo = GetData(goatUserEntity);
            resEntity.isSuccess = true;
            // isDebug comes from a string resource parsed as an int. A value that is not a decimal
            // integer throws NumberFormatException here, before the reply is sent. Only this
            // success reply sets isDebug; every other reply carries 0.
            resEntity.isDebug = Integer.parseInt(getString(R.string.goat_games_debug));
            notifyResultToUnity(resEntity);

        }

        @Override
        public void onFailure(int code, String msg) {
            //参数code为错误码，msg为错误信息，请仔细阅读sdk对接文档中的错误码列表

            CommonResEntity resEntity = new CommonResEntity();
            resEntity.funcName = "loginResult";
            resEntity.isSuccess = false;
            resEntity.code = code;
            resEntity.msg = msg;
            notifyResultToUnity(resEntity);

        }

        @Override
        public void onError(Exception exception) {
            // 可以捕捉报异常，一般无特殊情况，请忽略
        }
    };

    /**
     * Copies fifteen GoatUser getters into a map and serializes it. The key order in the JSON
     * follows HashMap iteration, so it is not fixed between runs.
     */
    private String GetData(GoatUser data) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", data.getUserId());//用户id
        params.put("avatar", data.getAvatar());//头像
        params.put("efunId", data.getEfunId());//efunid
        params.put("email", data.getEmail());//邮箱
        params.put("nick", data.getNick());//昵称
        params.put("openId", data.getOpenId());//openId
        params.put("partnerPlatform", data.getPartnerPlatform());//平台类型
        params.put("regTime", data.getRegTime());//注册时间
        params.put("sign", data.getSign());//签名
        params.put("timestamp", data.getTimestamp());//时间戳
        params.put("token", data.getToken());//token
        params.put("unionId", data.getUnionId());//unionId
        params.put("userName", data.getUsername());//用户名
        params.put("userType", data.getUserType());//用户类型
        params.put("aliasId", data.getAliasId());//AliasID
        String gson = new Gson().toJson(params);
        return gson;
    }


    /**
     * Bind replies have the same shape as login replies, but use funcName bindResult and leave
     * isDebug at 0.
     */
    private GoatIDispatcher<GoatUser> bindCallback = new GoatIDispatcherCallback<GoatUser>() {
        @Override
        public void onSuccess(String msg, GoatUser returnData) {
            CommonResEntity resEntity = new CommonResEntity();
            resEntity.funcName = "bindResult";
            resEntity.isSuccess = true;
            resEntity.userInfo = GetData(returnData);
            notifyResultToUnity(resEntity);

        }

        @Override
        public void onFailure(int code, String msg) {
            CommonResEntity resEntity = new CommonResEntity();
            resEntity.funcName = "bindResult";
            resEntity.isSuccess = false;
            resEntity.code = code;
            resEntity.msg = msg;
            notifyResultToUnity(resEntity);
        }

        @Override
        public void onError(Exception exception) {

        }
    };

    public void doBind(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG Unity绑定参数", "收到参数,长度:" + json.length());
        Gson gson = new Gson();
        ReqBindEntity reqBindEntity = gson.fromJson(json, ReqBindEntity.class);

        // bindType must be present, because equals is called on it. google and facebook share the
        // third-party path, and common binds an account with a captcha. Any other value matches no
        // branch, so nothing is called and Unity gets no bindResult.
        if (reqBindEntity.bindType.equals(BIND_TYPE_GOOGLE) || reqBindEntity.bindType.equals(BIND_TYPE_FACEBOOK)) {
            GoatSDK.getInstance().bindWithThird(this, reqBindEntity.bindType, bindCallback);
        } else if (reqBindEntity.bindType.equals(BIND_TYPE_COMMON)) {
            GoatSDK.getInstance().bindWithUsernameAndPwd(this, reqBindEntity.account, reqBindEntity.password, reqBindEntity.captcha, bindCallback);
        }
    }

    /**
     * Shared by resetPassword and changePassword, so both requests reply with funcName
     * resetPasswordResult, and Unity cannot tell them apart by funcName alone.
     */
    private GoatIDispatcherCallback<None> resetPasswordCallback = new GoatIDispatcherCallback<None>() {
        @Override
        public void onSuccess(String msg, None returnData) {
            // 重置密码成功
            CommonResEntity resEntity = new CommonResEntity();
            resEntity.isSuccess = true;
            resEntity.funcName = "resetPasswordResult";
            resEntity.msg = msg;
            notifyResultToUnity(resEntity);
        }

        @Override
        public void onFailure(int code, String msg) {
            CommonResEntity resEntity = new CommonResEntity();
            resEntity.isSuccess = false;
            resEntity.funcName = "resetPasswordResult";
            resEntity.msg = msg;
            resEntity.code = code;
            notifyResultToUnity(resEntity);
        }

        @Override
        public void onError(Exception exception) {

        }
    };

    public void resetPassword(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG Unity重置密码参数", "收到参数,长度:" + json.length());
        Gson gson = new Gson();
        ReqResetPasswordEntity resetPasswordEntity = gson.fromJson(json, ReqResetPasswordEntity.class);

        GoatSDK.getInstance().resetPassword(this, resetPasswordEntity.account, resetPasswordEntity.password, resetPasswordEntity.captcha, resetPasswordCallback);
    }

    public void changePassword(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG Unity改变参数", "收到参数,长度:" + json.length());
        Gson gson = new Gson();
        ReqChangePasswordEntity changePasswordEntity = gson.fromJson(json, ReqChangePasswordEntity.class);

        GoatSDK.getInstance().changePassword(this, changePasswordEntity.oldPassword, changePasswordEntity.newPassword, resetPasswordCallback);
    }


    /**
     * Replies with funcName sendEmailResult. onFailure builds and sends the JSON itself instead of
     * calling notifyResultToUnity, logging under the tag CG, but the message it sends has the same
     * content.
     */
    private GoatIDispatcherCallback<None> sendMailCallback = new GoatIDispatcherCallback<None>() {
        @Override
        public void onSuccess(String msg, None returnData) {
            // 发送邮件成功
            CommonResEntity resEntity = new CommonResEntity();
            resEntity.isSuccess = true;
            resEntity.funcName = "sendEmailResult";
            resEntity.msg = msg;
            notifyResultToUnity(resEntity);
        }

        @Override
        public void onFailure(int code, String msg) {
            CommonResEntity resEntity = new CommonResEntity();
            resEntity.isSuccess = false;
            resEntity.funcName = "sendEmailResult";
            resEntity.msg = msg;
            resEntity.code = code;
            String jsonData = new Gson().toJson(resEntity);
            Log.d("CG", jsonData);
            UnityPlayer.UnitySendMessage(UnitySDKObjName, UnityFuncName, jsonData);
        }

        @Override
        public void onError(Exception exception) {

        }
    };

    /**
     * Sends a verification code to the parsed email address; the reply arrives through
     * sendMailCallback. The raw JSON, including the address, is written to the log.
     */
    private void sendEmail(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG Unity发送邮箱参数", json);
        Gson gson = new Gson();
        ReqSendMailEntity sendMailEntity = gson.fromJson(json, ReqSendMailEntity.class);

        GoatSDK.getInstance().sendVerifyCode(this, sendMailEntity.email, sendMailCallback);
    }

    public void logOut(String json) {
        // The argument is ignored and a null callback is passed, so logout sends no reply to
        // Unity.
        GoatSDK.getInstance().logout(this, null);
    }


    /**
     * Copies nine ReqPayEntity fields onto a GoatPay one-to-one, with cpExt becoming the ext
     * value. JSON keys that are missing leave the strings null and amount at 0.0.
     */
    private GoatPay parsePayData(String payStr) {
        Gson gson = new Gson();
        ReqPayEntity payEntity = gson.fromJson(payStr, ReqPayEntity.class);

        GoatPay goatPay = new GoatPay();
        //商品id
        goatPay.setSkuId(payEntity.skuID);
        //商品金额
        goatPay.setAmount(payEntity.amount);
        //商品币种
        goatPay.setCurrency(payEntity.currency);
        //区服id
        goatPay.setServerId(payEntity.serverID);
        //区服名称
        goatPay.setServerName(payEntity.serverName);
        //角色id
        goatPay.setRoleId(payEntity.roleID);
        //角色名称
        goatPay.setRoleName(payEntity.roleName);
        //CP订单号
        goatPay.setCpOrderId(payEntity.cpOrderID);
        //透传参数
        goatPay.setExt(payEntity.cpExt);
        return goatPay;
    }

    public void pay(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG Unity支付参数", json);
        // The order is parsed on the calling thread before the task is posted, so a parse error
        // surfaces here and not inside the UI-thread task.
        final GoatPay payData = parsePayData(json);
        // Kept in a final local because, inside the anonymous Runnable and callback, this refers
        // to those objects rather than to the activity.
        final Activity activity = this;
        // 支付需要在主线程中调用
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoatSDK.getInstance().pay(activity, payData, new GoatIDispatcherCallback<JsonObject>() {
                    @Override
                    public void onSuccess(String msg, JsonObject returnData) {
                        // 支付成功
                        CommonResEntity resEntity = new CommonResEntity();
                        // Success and failure both reply with funcName payResult; only failure
                        // carries a code, so Unity uses isSuccess to tell a cancel or error from a
                        // purchase.
                        resEntity.isSuccess = true;
                        resEntity.funcName = "payResult";
                        resEntity.msg = msg;
                        notifyResultToUnity(resEntity);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // 支付取消或者失败
                        CommonResEntity resEntity = new CommonResEntity();
                        resEntity.isSuccess = false;
                        resEntity.code = code;
                        resEntity.funcName = "payResult";
                        resEntity.msg = msg;
                        notifyResultToUnity(resEntity);
                    }

                    @Override
                    public void onError(Exception exception) {

                    }
                });

            }
        });

    }

    /**
     * Reports the role to GoatSDK with an empty map of extra parameters; no reply is sent to
     * Unity.
     */
    public void bindRole(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG Unity绑定角色参数", json);
        Gson gson = new Gson();
        ReqBindRoleEntity bindRoleEntity = gson.fromJson(json, ReqBindRoleEntity.class);

        GoatRole goatRoleModel = new GoatRole();
        goatRoleModel.setGoatRoleId(bindRoleEntity.roleID);
        goatRoleModel.setGoatRoleName(bindRoleEntity.roleName);
        // serverId is an int in the request; a missing key becomes 0 and is sent as "0".
        goatRoleModel.setGoatServerId(String.valueOf(bindRoleEntity.serverId));
        goatRoleModel.setGoatServerName(bindRoleEntity.serverName);

        GoatSDK.getInstance().reportGameRole(this, goatRoleModel, new HashMap<String, String>());

    }

    public void customServices(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG 客户系统接口参数", json);
        Gson gson = new Gson();
        ReqCustomServiceEntity reqCustomServiceEntity = gson.fromJson(json, ReqCustomServiceEntity.class);

        GoatRole goatRole = new GoatRole();
        //角色id
        goatRole.setGoatRoleId(reqCustomServiceEntity.roleId);
        //角色名称
        goatRole.setGoatRoleName(reqCustomServiceEntity.roleName);
        //角色所在服务器id
        goatRole.setGoatServerId(String.valueOf(reqCustomServiceEntity.serverId));
        //角色所在服务器名称
        goatRole.setGoatServerName(reqCustomServiceEntity.serverName);
        //角色等级
        goatRole.setGoatRoleLevel(reqCustomServiceEntity.roleLevel);

        // goatRole is captured by the Runnable below, so it must stay effectively final;
        // reassigning it would not compile.
        final Activity activity = this;
        // launchCustomService runs on the UI thread, while the JSON parsing above stays on the
        // calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoatSDK.getInstance().launchCustomService(activity, goatRole);
            }
        });


    }


    public void trackEvent(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        Log.d("CG Unity上传事件参数", json);
        Gson gson = new Gson();
        ReqTrackEventEntity reqTrackEventEntity = gson.fromJson(json, ReqTrackEventEntity.class);

        //额外参数，自定义上传的数据
        HashMap<String, String> params = new HashMap<>();
        // Key names are fixed here and differ in case from the request: roleID is sent as roleId,
        // while serverID keeps its case.
        params.put("roleId", reqTrackEventEntity.roleID);//角色ID
        params.put("roleName", reqTrackEventEntity.roleName);//角色名字
        // Numeric fields are turned into strings, so a missing serverID or roleLevel is sent as
        // "0".
        params.put("serverID", String.valueOf(reqTrackEventEntity.serverID));//区服ID
        params.put("serverName", reqTrackEventEntity.serverName);//区服名字
        params.put("roleLevel", String.valueOf(reqTrackEventEntity.roleLevel));//角色等级
        GoatSDK.getInstance().trackEvent(this, reqTrackEventEntity.eventName, params);

    }

    public void getAnnouncement(String json) {
        if (!judgeUnityJsonArgs(json))
            return;
        // The argument must be non-empty to pass the guard, but it is not parsed or used further.
        Log.d("CG Unity获取公告参数", json);
        GoatSDK.getInstance().getAnnouncement(this, new GoatIDispatcherCallback<JsonObject>() {

            @Override
            public void onSuccess(String msg, JsonObject returnData) {
                //获取公告成功
                CommonResEntity resEntity = new CommonResEntity();
                // Only the SDK message is forwarded; the returned JsonObject is not put into the
                // reply.
                resEntity.funcName = "getAnnouncementResult";
                resEntity.msg = msg;
                notifyResultToUnity(resEntity);
            }

            // On failure only a log line is written; Unity receives no getAnnouncementResult.
            @Override
            public void onFailure(int code, String msg) {
                //获取公告失败
                Log.e("velsavik", "code:" + code + "\nmsg:" + msg);
            }

            @Override
            public void onError(Exception exception) {

            }
        });

    }

    public void openGoogleMarket(String json) {
        // The argument is ignored, and the same fixed package name is passed on every call.
        GoatSDK.getInstance().gotoMarket(this, "com.mivelia.goat");
    }
}
