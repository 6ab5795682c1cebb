/*
 * Retrofit calls resolved under the base URL plus sdk/, so v1/adjust becomes sdk/v1/adjust. Bodies
 * and answers stay raw OkHttp bodies.
 */
package com.velsavik.sdk.http.service;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Registered under the "sdk" segment.
 */
public interface SdkService {

    @POST("v1/adjust")
    Call<ResponseBody> uploadAdjustId(@Body RequestBody body);

    @POST("v1/firebase")
    Call<ResponseBody> uploadFirebaseToken(@Body RequestBody body);
}
