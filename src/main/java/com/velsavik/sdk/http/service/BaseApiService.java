package com.velsavik.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Config, login and log calls. Not registered on its own: RetrofitUtils serves it from the "api"
 * segment, so every path here sits under /api/.
 */
public interface BaseApiService {

    @GET("v1/config")
    Call<ResponseBody> getSdkConfig(@QueryMap Map<String, Object> query);

    // The token goes in the Authorization header.
    @POST("v1/tokenRefresh")
    Call<ResponseBody> loginByAccessToken();

    @POST("v1/tokenRefresh")
    Call<ResponseBody> loginByAccessToken(@Query("token") String token);

    @POST("v1/visitorLogin")
    Call<ResponseBody> visitor(@Body RequestBody body);

    // ResponseCallback clears the stored user when a URL with "/api/v1/logOut" succeeds.
    @POST("v1/logOut")
    Call<ResponseBody> logout();

    @POST("v1/player/customInfo")
    Call<ResponseBody> savePlayerCustomInfo(@Body RequestBody body);

    @POST("v1/role")
    Call<ResponseBody> uploadRoleInfo(@Body RequestBody body);

    @POST("v1/logs")
    Call<ResponseBody> uploadLogs(@Body RequestBody body);

    @POST("v1/socialiteLogin")
    Call<ResponseBody> loginWithBindThird(@Body RequestBody body);

    @POST("v1/binding/third")
    Call<ResponseBody> onlyBindThird(@Body RequestBody body);

    @POST("v1/third/login")
    Call<ResponseBody> onlyLoginByThird(@Body RequestBody body);

    @POST("v1/order")
    Call<ResponseBody> createOrder(@Body RequestBody body);
}
