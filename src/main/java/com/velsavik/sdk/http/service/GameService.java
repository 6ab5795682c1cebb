package com.velsavik.sdk.http.service;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Registered under the "games" segment.
 */
public interface GameService {

    @GET("v1/announcement")
    Call<ResponseBody> getAnnouncement();
}
