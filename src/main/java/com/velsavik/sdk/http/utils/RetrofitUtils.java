/*
 * Builds the network stack in order. init creates the shared client with its timeouts and request
 * interceptor; setService gives each service class a Retrofit on its own URL segment; getService
 * returns a proxy for a service. The interceptor passes each request through decorate, which
 * relies on the class name and log tag that init stored.
 */
package com.velsavik.sdk.http.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.utils.ContextManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * One OkHttp client shared by one Retrofit per registered service. Each request gets the common
 * parameters and the user's token; callbacks run on the main thread.
 */
public class RetrofitUtils {

    private static String logTag;
    private static String commonParamClassName;
    /**
     * Null until init runs. setService must come after init, because each Retrofit keeps the
     * client it was built with.
     */
    private static OkHttpClient client;
    /**
     * Insertion order makes "first registered" well defined. Registering a service again replaces
     * its Retrofit but keeps its position.
     */
    private static final Map<Class<?>, Retrofit> retrofits = new LinkedHashMap<>();

    /**
     * Retrofit runs enqueue callbacks on this executor, so they arrive on the main thread.
     */
    private static final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * timeoutsSec holds the connect, read and write timeouts in seconds.
     */
    public static void init(String tag, String commonParamClassName, int[] timeoutsSec) {
        logTag = tag;
        RetrofitUtils.commonParamClassName = commonParamClassName;
        // timeoutsSec needs at least three entries; with fewer, this throws
        // ArrayIndexOutOfBoundsException.
        client = new OkHttpClient.Builder()
                .connectTimeout(timeoutsSec[0], TimeUnit.SECONDS)
                .readTimeout(timeoutsSec[1], TimeUnit.SECONDS)
                .writeTimeout(timeoutsSec[2], TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // As an application interceptor, this runs once per call, before any
                        // redirects or retries.
                        return chain.proceed(decorate(chain.request()));
                    }
                })
                .build();
    }

    /**
     * The service's paths are resolved against baseUrl + segment + "/".
     */
    public static void setService(String baseUrl, String segment, Class<?> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + segment + "/")
                .client(client)
                .callbackExecutor(mainThread)
                .build();
        retrofits.put(service, retrofit);
    }

    /**
     * A service that was never registered (BaseApiService) uses the first registered Retrofit.
     */
    public static <S> S getService(Class<S> service) {
        Retrofit retrofit = retrofits.get(service);
        if (retrofit == null) {
            // If no service is registered at all, next() throws NoSuchElementException.
            retrofit = retrofits.values().iterator().next();
        }
        return retrofit.create(service);
    }

    private static Request decorate(Request request) {
        HttpUrl.Builder url = request.url().newBuilder();
        try {
            // A fresh instance per request, so its values are current.
            Object common = Class.forName(commonParamClassName).newInstance();
            for (Map.Entry<String, Object> entry : GsonUtils.Object2Map(common).entrySet()) {
                // Object2Map turns numbers into Double, so an int field of 3 is sent as 3.0. Null
                // fields are absent from the map and add no parameter.
                url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } catch (Exception e) {
            // Any failure here, such as an unknown class name, is only logged. The request then
            // goes out without the common parameters but still gets the token.
            Log.e(logTag, "Common parameters: " + e);
        }
        Request.Builder builder = request.newBuilder().url(url.build());
        String token = AuthManager.currentLoginUser(ContextManager.getApplicationContext()).getToken();
        if (!TextUtils.isEmpty(token)) {
            // header replaces any Authorization header the call set itself; the value is gt, a
            // space, then the token.
            builder.header("Authorization", "gt " + token);
        }
        return builder.build();
    }
}
