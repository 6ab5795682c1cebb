/*
 * Retrofit calls under the msgservice segment; the path resolves as the base URL, then
 * msgservice/, then v1/open.
 */
package com.velsavik.sdk.http.service;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Registered under the "msgservice" segment.
 */
public interface MessageService {

    @POST("v1/open")
    Call<ResponseBody> reportOpenNotification(@Body RequestBody body);
}
