/*
 * Shared request helpers and core SDK endpoints that GoatHttpApi inherits by extending this class.
 * createBody turns any GoatReqBody into a JSON request body, and createQueryMap turns one into a
 * map of query parameters. Every endpoint here fetches BaseApiService from RetrofitUtils and
 * builds its payload with one of these helpers. It then enqueues the call with a ResponseCallback
 * holding the context, the dispatcher and the TypeToken for Resp<T>.
 */
package com.velsavik.sdk.http;

import android.content.Context;

import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.ResponseCallback;
import com.velsavik.sdk.http.request.CreateOrder;
import com.velsavik.sdk.http.request.GetSdkConfig;
import com.velsavik.sdk.http.request.GoatReqBody;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.http.request.LoginWithToken;
import com.velsavik.sdk.http.request.OnlyBindThird;
import com.velsavik.sdk.http.request.OnlyLoginByThird;
import com.velsavik.sdk.http.request.SavePlayerCustomInfo;
import com.velsavik.sdk.http.request.UploadLogs;
import com.velsavik.sdk.http.request.UploadRoleInfo;
import com.velsavik.sdk.http.service.BaseApiService;
import com.velsavik.sdk.http.utils.GsonUtils;
import com.velsavik.sdk.http.utils.RetrofitUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GoatHttpBase {

    /**
     * A new Gson with default settings is built on each call, so null fields are left out of the
     * JSON. Since the media type names no charset, OkHttp encodes the string as UTF-8.
     */
    public static RequestBody createBody(GoatReqBody body) {
        return RequestBody.create(new Gson().toJson(body), MediaType.parse("application/json"));
    }

    /**
     * Used where an endpoint takes query parameters instead of a body: getSdkConfig here, and
     * getAvatarList and getBindingStatus in GoatHttpApi. The conversion itself is done by
     * GsonUtils.Object2Map.
     */
    public static Map<String, Object> createQueryMap(GoatReqBody body) {
        return GsonUtils.Object2Map(body);
    }

    /**
     * GetSdkConfig is sent as query parameters via createQueryMap, not as a JSON body.
     */
    public static <T> void getSdkConfig(Context context,
                                        GetSdkConfig getSdkConfig,
                                        GoatIDispatcher<T> goatIDispatcher,
                                        TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .getSdkConfig(createQueryMap(getSdkConfig))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Overload with no request data: BaseApiService.loginByAccessToken is called with no
     * arguments.
     */
    public static <T> void loginByAccessToken(Context context,
                                              GoatIDispatcher<T> goatIDispatcher,
                                              TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .loginByAccessToken()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Passes only the token string from LoginWithToken, not a serialized body. A null
     * loginWithToken throws NullPointerException here, before any request is made.
     */
    public static <T> void loginByAccessToken(Context context,
                                              LoginWithToken loginWithToken,
                                              GoatIDispatcher<T> goatIDispatcher,
                                              TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .loginByAccessToken(loginWithToken.getToken())
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Accepts any GoatReqBody rather than a dedicated request class, so whatever subtype is given
     * becomes the JSON body.
     */
    public static <T> void visitor(Context context,
                                                    GoatReqBody body,
                                                    GoatIDispatcher<T> goatIDispatcher,
                                                    TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .visitor(createBody(body))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * Sends no request data, and the logout reply arrives only through goatIDispatcher.
     */
    public static <T> void logout(Context context,
                                                   GoatIDispatcher<T> goatIDispatcher,
                                                   TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .logout()
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * SavePlayerCustomInfo is serialized to a JSON body for BaseApiService.savePlayerCustomInfo.
     */
    public static  <T> void savePlayerCustomInfo(Context context,
                                                                     SavePlayerCustomInfo savePlayerCustomInfo,
                                                                     GoatIDispatcher<T> goatIDispatcher,
                                                                     TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .savePlayerCustomInfo(createBody(savePlayerCustomInfo))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * UploadRoleInfo goes as a JSON body, and fields left null are dropped by createBody's Gson.
     */
    public static <T> void uploadRoleInfo(Context context,
                                                           UploadRoleInfo uploadRoleInfo,
                                                           GoatIDispatcher<T> goatIDispatcher,
                                                           TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .uploadRoleInfo(createBody(uploadRoleInfo))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * UploadLogs is sent whole as one JSON body, so its size is set only by what the object holds.
     */
    public static <T> void uploadLogs(Context context,
                                      UploadLogs uploadLogs,
                                      GoatIDispatcher<T> goatIDispatcher,
                                      TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .uploadLogs(createBody(uploadLogs))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * LoginWithBindThird is serialized for its own endpoint. onlyBindThird and onlyLoginByThird
     * below use separate request classes and endpoints.
     */
    public static <T> void loginWithBindThird(Context context,
                                                                                   LoginWithBindThird loginWithBindThird,
                                                                                   GoatIDispatcher<T> goatIDispatcher,
                                                                                   TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .loginWithBindThird(createBody(loginWithBindThird))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * OnlyBindThird is sent as a JSON body to the onlyBindThird endpoint.
     */
    public static <T> void onlyBindThird(Context context,
                                                 OnlyBindThird onlyBindThird,
                                                 GoatIDispatcher<T> goatIDispatcher,
                                                 TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .onlyBindThird(createBody(onlyBindThird))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * OnlyLoginByThird is sent as a JSON body to the onlyLoginByThird endpoint.
     */
    public static <T> void onlyLoginByThird(Context context,
                                                OnlyLoginByThird onlyLoginByThird,
                                                GoatIDispatcher<T> goatIDispatcher,
                                                TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .onlyLoginByThird(createBody(onlyLoginByThird))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

    /**
     * CreateOrder is serialized to a JSON body. The order data comes back as T through
     * goatIDispatcher, as described by typeToken.
     */
    public static <T> void createOrder(Context context,
                                                 CreateOrder createOrder,
                                                 GoatIDispatcher<T> goatIDispatcher,
                                                 TypeToken<Resp<T>> typeToken) {
        RetrofitUtils.getService(BaseApiService.class)
                .createOrder(createBody(createOrder))
                .enqueue(new ResponseCallback<>(context, goatIDispatcher, typeToken));
    }

}
