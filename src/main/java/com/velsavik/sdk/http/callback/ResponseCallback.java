/*
 * Retrofit callback that reads the raw ResponseBody, parses it into Resp<T> with Gson, and reports
 * the result through GoatIDispatcherManager. When both the HTTP call and the Resp succeed, it
 * first stores data based on the request URL: it logs out, saves the config timestamp, or saves
 * auth data. It then calls onSuccess. A Resp that reports failure goes to onFailure with its error
 * code. Empty bodies, JSON that cannot be parsed, HTTP errors and transport failures go to
 * onError.
 */
package com.velsavik.sdk.http.callback;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.utils.ParameterUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<ResponseBody> {
	
	/**
	 * One exception instance is shared by every empty, null-parsed or unreadable body, so its
	 * stack trace never points at the call that failed.
	 */
	private static final NullPointerException bodyIsNull = new NullPointerException("Body is NULL");
	private final Context context;
    private final GoatIDispatcher<T> callback;
    private final Gson gson;
    private final TypeToken<Resp<T>> typeToken;
    
    public ResponseCallback(Context context, GoatIDispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
    	this.context = context;
        this.callback = callback;
        this.gson = new Gson();
        this.typeToken = typeToken;
    }
    
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {    	
        if (callback == null) return;
        if (response.isSuccessful()) {
            try {
                String value = response.body().string();
                if (TextUtils.isEmpty(value)) {
                    GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                } else {
                	// The URL is read here because the branch below picks the endpoint by
                	// substring match on it.
                	String url = call.request().url().toString();
                    Resp<T> resp = gson.fromJson(value, typeToken.getType());
                    if (resp == null) {
                        GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
                    } else {
                        if (resp.isSuccess()) {
                        	// Data is stored before onSuccess runs, so the dispatcher already sees
                        	// the saved state. For example, a config URL saves the timestamp from
                        	// data and skips AuthManager.persisted.
                        	if (url.contains("/api/v1/logOut")) {
                        		AuthManager.logout(context);
                        	} else if (url.contains("api/v1/config")) {
                        		ParameterUtils.persistedTimestamp(context, resp.getData());
                        	} else {
                        	    AuthManager.persisted(context, url, resp.getData());
                        	}
                            GoatIDispatcherManager.getInstance().onSuccess(callback, resp.getMessage(), resp.getData());
                        } else {
                            GoatIDispatcherManager.getInstance().onFailure(callback, resp.getErrCode(), resp.getMessage());
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure is reported as the shared "Body is NULL" exception, not as the
                // IOException itself.
                GoatIDispatcherManager.getInstance().onError(callback, bodyIsNull);
            } catch (JsonParseException e) {
                GoatIDispatcherManager.getInstance().onError(callback, e);
            } finally {
                // Runs on every exit from the success branch, so the body is closed even after
                // string() has run or a parse error was thrown.
                if (response.body() != null) response.body().close();
            }
        } else {
            // For an HTTP error status, the error body text becomes the exception message. When
            // there is no error body, the status message is used.
            Exception e;
            if (response.errorBody() != null) {
                try {
                    e = new Exception(response.errorBody().string());
                } catch (IOException ioe) {
                    e = ioe;
                }
            } else {
                e = new Exception(response.message());
            }
            GoatIDispatcherManager.getInstance().onError(callback, e);
        }
    }
    
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // The throwable is wrapped in a plain Exception that keeps only its message, so the
        // dispatcher never sees the original type or cause.
        if (callback == null) return;
        GoatIDispatcherManager.getInstance().onError(callback, new Exception(t.getMessage()));
    }
}
