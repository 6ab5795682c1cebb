/*
 * Performs the fallback login used when no stored token works, choosing a request from the last
 * saved login type and retrying failed attempts. Every request reports to one wrapper callback
 * built per call. On success it records registration and login tracking and links the user id in
 * the analytics plugins. On failure or error it re-enters defaultLogin until the retry count
 * passes its limit. The retry counter lives on the instance, so overlapping calls on the same
 * object share it.
 */
package com.velsavik.sdk.base.api;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.velsavik.sdk.base.event.SDKEventName;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.request.LoginByUsernameAndPwd;
import com.velsavik.sdk.http.request.OnlyLoginByThird;
import com.velsavik.sdk.http.request.WamLoginByThird;
import com.velsavik.sdk.http.request.WamLoginByUsernameAndPwd;
import com.velsavik.sdk.permission.GoatPermissions;
import com.velsavik.sdk.permission.OnPermission;
import com.velsavik.sdk.storage.WamStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Abstract, so it is only used through a subclass; SDKBase extends it and calls defaultLogin as
 * its fallback path.
 */
public abstract class QuickLogin {

    /**
     * Shared by failures and errors. It returns to zero after the limit is exceeded and on
     * success.
     */
    protected int curRetryTimes = 0;
    /**
     * With a limit of 3, a run that keeps failing sends four requests. The counter reaches 1, 2
     * and 3 on the first three failures, and each of these triggers a retry. On the fourth failure
     * it becomes 4, exceeds the limit, resets to zero, and the outcome is passed to the caller.
     */
    protected final int maxRetryTimes = 3;

    /**
     * Results reach iDispatcherCallback only once, either on success or after the retries are used
     * up; intermediate failures are not reported to it.
     */
    public void defaultLogin(final Activity activity, final GoatIDispatcher<GoatUser> iDispatcherCallback) {

        // A new wrapper is built on every call, including each retry, so every attempt routes its
        // outcome through this same counting logic.
        GoatIDispatcher<GoatUser> clientCallback = new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherCallback<GoatUser>() {
            @Override
            public void onSuccess(String message, GoatUser data) {
                // Resetting here keeps a later login run from starting with leftover failures.
                curRetryTimes = 0;
                // Registration tracking fires only for accounts the server marks as newly created.
                if(data.isCreate()) {
                    SDKTrackManager.getInstance().trackRegisterEvent(activity);
                }
                // The caller is notified before the plugins are linked to the user id and before
                // the success event is tracked.
                GoatIDispatcherManager.getInstance().onSuccess(iDispatcherCallback, message, data);
                PluginAdjust.getInstance().relationThirdId(activity, data.getUserId());
                PluginFirebase.getInstance().relationThirdId(activity, data.getUserId());
                SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.LOGIN_SUCCESS);
            }

            @Override
            public void onFailure(int code, String message) {
                // Failures and errors increment the same counter, so a mix of the two also counts
                // toward the limit.
                curRetryTimes++;
                if(curRetryTimes > maxRetryTimes) {
                    curRetryTimes = 0;
                    SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.LOGIN_FAILURE);
                    GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, code, message);
                } else {
                    defaultLogin(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onError(Exception e) {
                curRetryTimes++;
                if(curRetryTimes > maxRetryTimes) {
                    curRetryTimes = 0;
                    SDKTrackManager.getInstance().trackEvent(activity, SDKEventName.LOGIN_ERROR);
                    GoatIDispatcherManager.getInstance().onError(iDispatcherCallback, e);
                } else {
                    defaultLogin(activity, iDispatcherCallback);
                }
            }
        });

        // Only the isWamGb path reads stored login data; otherwise a visitor request with an empty
        // body is sent.
        if(MetaData.getInstance(activity).isWamGb()) {
            String lastLoginType = WamStorage.getLastLoginType(activity);
            Gson gson = new Gson();
            // Stored type "efun" replays the saved name and password, which are sent both as
            // request fields and again inside the JSON payload.
            if("efun".equals(lastLoginType)) {
                WamLoginByUsernameAndPwd wamLoginByUsernameAndPwd = new WamLoginByUsernameAndPwd(WamStorage.getLoginName(activity), WamStorage.getLoginPassword(activity));
                LoginByUsernameAndPwd request = new LoginByUsernameAndPwd(WamStorage.getLoginName(activity), WamStorage.getLoginPassword(activity));
                request.payload = gson.toJson(wamLoginByUsernameAndPwd);
                GoatHttpApi.loginByUsernameAndPwd(activity, request, clientCallback, new TypeToken<Resp<GoatUser>>(){});
            } else if ("fb".equals(lastLoginType)){
                WamLoginByThird third = new WamLoginByThird(lastLoginType);
                OnlyLoginByThird onlyLoginByThird = new OnlyLoginByThird("facebook", third.thirdId, "{}");
                onlyLoginByThird.payload = gson.toJson(third);
                GoatHttpApi.onlyLoginByThird(activity, onlyLoginByThird, clientCallback, new TypeToken<Resp<GoatUser>>(){});
            } else if ("google".equals(lastLoginType)) {
                WamLoginByThird third = new WamLoginByThird(lastLoginType);
                OnlyLoginByThird onlyLoginByThird = new OnlyLoginByThird("google", third.thirdId, "{}");
                onlyLoginByThird.payload = gson.toJson(third);
                GoatHttpApi.onlyLoginByThird(activity, onlyLoginByThird, clientCallback, new TypeToken<Resp<GoatUser>>(){});
            } else {
                // Any other stored type becomes a visitor login; when the WamLoginByThird object
                // has no third id, storage-write permission is requested first.
                WamLoginByThird third = new WamLoginByThird(lastLoginType);
                if(TextUtils.isEmpty(third.thirdId)) {
                    GoatPermissions.with(activity).constantRequest()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // The object is constructed again after permission is granted, rather
                            // than reusing the outer one whose third id was empty.
                            WamLoginByThird third = new WamLoginByThird(lastLoginType);
                            GoatReqBody request = new GoatReqBody();
                            request.payload = new Gson().toJson(third);
                            GoatHttpApi.visitor(activity, request, clientCallback, new TypeToken<Resp<GoatUser>>(){});
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // Refusal is reported straight to the caller with code 121200,
                            // bypassing the retry counter and the wrapper callback.
                            GoatIDispatcherManager.getInstance().onFailure(iDispatcherCallback, 121200, "Storage write limited");
                        }
                    });
                } else {
                    GoatReqBody request = new GoatReqBody();
                    request.payload = gson.toJson(third);
                    GoatHttpApi.visitor(activity, request, clientCallback, new TypeToken<Resp<GoatUser>>(){});
                }
            }

        } else {
            GoatHttpApi.visitor(activity, new GoatReqBody(), clientCallback, new TypeToken<Resp<GoatUser>>(){});
        }

    }

}
