/*
 * Sends analytics log batches to the server, including a one-time install record.
 * uploadInstalls(Context, Class) stores the name of the request class from which each later log
 * body is built by reflection. After a three-second delay it runs the private upload on a
 * background executor. A successful upload sets a file-cache flag that stops further install
 * uploads, and failures retry up to a shared static limit. sdkLog and uploadLogs build or take a
 * JSON string and pass it to GoatHttpBase with a dispatcher supplied by the caller or one that
 * only logs.
 */
package com.velsavik.sdk.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.http.GoatHttpBase;
import com.velsavik.sdk.http.bean.BaseReq;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadLogs;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class LogManager {

    private static volatile LogManager INSTANCE = null;

    /**
     * Set only by uploadInstalls(Context, Class); until then newLogBody returns null, so sdkLog
     * builds entries without a request body.
     */
    private static String className;

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogManager();
                }
            }
        }
        return INSTANCE;
    }

    private static final LogUtils utils = new LogUtils();

    public void uploadInstalls(Context context, Class<? extends BaseReq> clazz){

        className = clazz.getName();

        // Resetting here gives each new install upload a fresh budget; the counter is static and
        // shared with the retries of any earlier run.
        curRetryTimes = 0;
        Task.delay(3000).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                uploadInstalls(context, "");
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    private static int curRetryTimes = 0;
    /**
     * Counts attempts, not retries: attempt 1 sets the counter to 1, and 1 < 2 allows one retry;
     * attempt 2 sets it to 2 and stops, so at most two requests are made.
     */
    private static final int maxRetryTimes = 2;

    private  void uploadInstalls(Context context, final String logEntities){
        boolean isUploaded = Cache.getInstance().getFileCache(context).readBoolean(EventKey.INSTALL);
        if(isUploaded){
            return;
        }

        BaseReq baseReq = newLogBody();
        if(baseReq == null){
            return;
        }

        // Retries pass the first JSON string back in, so each attempt sends the same entry and
        // timestamp instead of building a new one.
        final String logs = TextUtils.isEmpty(logEntities) ? utils.generateLogEntityList(context, EventKey.INSTALL, baseReq) : logEntities;
        curRetryTimes++;
        GoatHttpBase.uploadLogs(context, new UploadLogs(logs), new GoatIDispatcherCallback<String>() {
            @Override
            public void onSuccess(String msg, String result) {
                // The check at the top of this method reads this flag, so later calls return
                // without sending a request.
                Cache.getInstance().getFileCache(context).writeBoolean(EventKey.INSTALL, true);
            }

            @Override
            public void onFailure(int code, String message) {
                    if(curRetryTimes < maxRetryTimes){
                        uploadInstalls(context, logs);
                    }
            }

            @Override
            public void onError(Exception e) {
                    if(curRetryTimes < maxRetryTimes){
                        uploadInstalls(context, logs);
                    }
            }
        }, new TypeToken<Resp<String>>(){});
    }

    /**
     * Source-only annotation used as a constant holder; INSTALL serves as both the event name and
     * the file-cache key.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventKey {
        String INSTALL = "goat_install_log";
    }

    @SuppressWarnings("unchecked")
    private BaseReq newLogBody() {
        BaseReq baseReq = null;
        try {
            baseReq = ((Class<BaseReq>) Class.forName(className)).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseReq;
    }

    public void sdkLog(Context context, String event) {
        // The empty map makes the four-argument generateLogEntityList skip its merge step.
        HashMap<String, String> map = new HashMap<String, String>(1);
        sdkLog(context, event, map);
    }

    public void sdkLog(Context context, String event, HashMap<String, String> map) {
        String body = utils.generateLogEntityList(context, event, newLogBody(), map);
        uploadLogs(context, body);
    }

    public void uploadLogs(Context context, final String logs) {
        uploadLogs(context, logs, new GoatIDispatcherSuccess<String>() {
            @Override
            public void onSuccess(String msg, String result) {
                Log.e("VelsaVik", "uploadLogs success:" + logs);
            }
        });
    }

    public void uploadLogs(Context context, String logs, final GoatIDispatcher<String> dispatcher) {
        // Null or empty input, such as a failed body build, is logged and dropped without a
        // request.
        if (TextUtils.isEmpty(logs)) {
            Log.e("VelsaVik", "LogFactory Exception");
            return;
        }
        GoatHttpBase.uploadLogs(context, new UploadLogs(logs), dispatcher, new TypeToken<Resp<String>>() {
        });
    }

}
