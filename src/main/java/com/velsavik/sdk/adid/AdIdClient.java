package com.velsavik.sdk.adid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.velsavik.sdk.adid.oaid.OaIdClient;

import java.io.IOException;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Reads the advertising ids off the main thread and hands them to a bolts continuation, which
 * reads the id through task.getResult().
 */
public class AdIdClient {

    /**
     * A class counts as present if it can be loaded; only ClassNotFoundException means absence.
     */
    public static boolean isDependency(String className) {
        boolean isDependency = true;
        try {
            Class.forName(className, false, AdIdClient.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            isDependency = false;
        }
        return isDependency;
    }

    /**
     * Google advertising id. The GMS client must not be called on the main thread, so it runs on
     * the bolts background executor; a failed read gives "".
     */
    public static void getGpsAdId(final Context context, String gameId, Continuation<String, Void> continuation) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    return info != null && info.getId() != null ? info.getId() : "";
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }).continueWith(continuation);
    }

    /**
     * OAID through OaIdClient. The Huawei path is a synchronous IPC call, so the lookup runs in the
     * background. OaIdClient reports a failure or an empty OAID as "".
     */
    public static void getOaId(final Context context, Continuation<String, Void> continuation) {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.getTask().continueWith(continuation);
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    OaIdClient.getOaId(context, new AdvertingIdCallback() {
                        @Override
                        public void getId(String id) {
                            source.trySetResult(id);
                        }
                    });
                } catch (Exception e) {
                    // Reported as an empty id, as OaIdClient does for its own failures.
                    e.printStackTrace();
                    source.trySetResult("");
                }
                return null;
            }
        });
    }
}
