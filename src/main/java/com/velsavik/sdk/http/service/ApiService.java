/*
 * Declares the account, payment, ad and switch endpoints as Retrofit calls. Each call takes and
 * returns raw OkHttp bodies, because RetrofitUtils.setService adds no converter factory; callers
 * serialize the bodies and parse the answers themselves. Paths have no leading slash, so they
 * resolve under the base URL plus the segment, for example api/ then v1/login.
 */
package com.velsavik.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Account, payment and ad calls, registered under the "api" segment.
 */
public interface ApiService {

    @POST("v1/pay/verify")
    Call<ResponseBody> verifyReceiptData(@Body RequestBody body);

    @POST("v1/pay/verifyWithOrder")
    Call<ResponseBody> verifyReceiptDataWithOrderId(@Body RequestBody body);

    /**
     * Takes no parameters because RetrofitUtils adds the common query parameters and the
     * Authorization token to every call, and that is all this lookup sends. The POST on the same
     * path is updateUserInfo.
     */
    @GET("v1/user")
    Call<ResponseBody> getUserInfo();

    @POST("v1/user")
    Call<ResponseBody> updateUserInfo(@Body RequestBody body);

    @GET("v1/games/playing")
    Call<ResponseBody> getPlayingGameList();

    @GET("v1/avatars")
    Call<ResponseBody> getAvatarList(@QueryMap Map<String, Object> query);

    @POST("v1/captcha/email")
    Call<ResponseBody> sendCaptchaToEmail(@Body RequestBody body);

    @GET("v1/bind/status")
    Call<ResponseBody> getBindingStatus(@QueryMap Map<String, Object> query);

    @GET("v1/ad/position")
    Call<ResponseBody> getAdPosition();

    @POST("v1/ad/behaviour")
    Call<ResponseBody> reportAdBehaviour(@Body RequestBody body);

    @POST("v1/password/change")
    Call<ResponseBody> changePassword(@Body RequestBody body);

    @POST("v1/password/reset")
    Call<ResponseBody> resetPassword(@Body RequestBody body);

    @POST("v1/binding/email")
    Call<ResponseBody> bindWithUsernameAndPwd(@Body RequestBody body);

    @POST("v1/login")
    Call<ResponseBody> loginByUsernameAndPwd(@Body RequestBody body);

    @GET("v1/switch")
    Call<ResponseBody> getSdkSwitch();
}
