package com.velsavik.sdk.http.service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Registered under the "customer" segment.
 */
public interface CsService {

    @GET("v1/unread")
    Call<ResponseBody> getUnReadStatus();
}
