/*
 * Connects the Adjust integration to the shared plugin interface; every action runs through
 * enableDoing, so nothing happens unless the Adjust dependency is detected. initApplication starts
 * Adjust with values from app metadata and passes activity resume and pause on to it, and
 * initActivity hands the configured event map to TrackEvent. Events and revenue go straight to
 * GoatAdjust. relationThirdId uploads the Adjust id once for each pair of user and id, and
 * remembers this in the file cache.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.adjust.GoatAdjust;
import com.velsavik.sdk.adjust.analytics.TrackEvent;
import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.uuid.GoatUUID;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.UploadAdjustId;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class PluginAdjust extends PluginBase {

    private static PluginAdjust INSTANCE;

    private PluginAdjust() {
    }

    /**
     * Lazily created shared instance; the PluginBase constructor checks the dependency when it is
     * created.
     */
    public static PluginAdjust getInstance() {
        if (PluginAdjust.INSTANCE == null) {
            synchronized (PluginAdjust.class) {
                if (PluginAdjust.INSTANCE == null) {
                    PluginAdjust.INSTANCE = new PluginAdjust();
                }
            }
        }
        return PluginAdjust.INSTANCE;
    }

    @Override
    public void initApplication(Application application) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                Logger.integration("PluginAdjust", "initApplication");
                Context context = application.getApplicationContext();
                String environment = MetaData.getInstance(context).getValue(MetaData.MetaDataKey.GOAT_ENV);
                // Both the sandbox and the feature environment start Adjust in sandbox mode; any
                // other value, or a missing (null) one, means production.
                boolean isSandbox = "sandbox".equals(environment) || "feature".equals(environment);
                // The token and platform come from app metadata, and the SDK's UUID is passed
                // along as well.
                GoatAdjust.init(context, MetaData.getInstance(context).getValue("ADJUST_TOKEN"), MetaData.getInstance(context).getValue(MetaData.MetaDataKey.GOAT_PLATFORM), GoatUUID.getUuid(context), isSandbox);
                // Each initApplication call registers another listener; only resume and pause are
                // passed on, and the other callbacks do nothing.
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        GoatAdjust.onResume();
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        GoatAdjust.onPause();
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });
            }
        });
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // A missing or empty adjust map leaves TrackEvent's current map in place.
                if (eventBody != null && eventBody.adjust != null && eventBody.adjust.size() > 0) {
                    TrackEvent.getInstance().setEventsMap(eventBody.adjust);
                }
            }
        });
    }

    @Override
    String clazzName() {
        return PluginName.ADJUST;
    }

    @Override
    public void relationThirdId(Activity activity, String wamUserId) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                Logger.integration("PluginAdjust", "relationThirdId");
                String adjustId = GoatAdjust.adjustId();
                // With no Adjust id yet there is nothing to link; a later call tries again.
                if (TextUtils.isEmpty(adjustId)) {
                    return;
                }
                // The key ties the upload to both ids, for example user "42" and Adjust id "abc"
                // give "adjust-42-abc", so a new Adjust id for the same user is uploaded again.
                String key = String.format("adjust-%s-%s", wamUserId, adjustId);
                if (!Cache.getInstance().getFileCache(activity).readBoolean(key, false)) {
                    GoatIDispatcherSuccess<None> callback = new GoatIDispatcherSuccess<None>() {
                        @Override
                        public void onSuccess(String msg, None data) {
                            // The flag is written only after a successful upload, so a failed
                            // upload is tried again on the next call.
                            Cache.getInstance().getFileCache(activity).writeBoolean(key, true);
                        }
                    };
                    GoatHttpApi.uploadAdjustId(activity, new UploadAdjustId(wamUserId, adjustId), callback, new TypeToken<Resp<None>>() {
                    });
                }
            }
        });
    }

    @Override
    public void login(Activity activity, GoatIDispatcherSuccess<JsonObject> iDispatcherCallback) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {

    }

    @Override
    public void trackEvent(Context context, String eventName) {
        // Empty map with zero capacity, so that both overloads go through the three-argument path.
        trackEvent(context, eventName, new HashMap<String, String>(0));
    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, String> params) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                GoatAdjust.trackEvent(context, eventName, params);
            }
        });
    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, GoatPay goatPay) {
        enableDoing(new EnableDoing() {
            @Override
            public void doing() {
                // Revenue goes to Adjust with its amount and currency and an empty map of extra
                // params.
                GoatAdjust.trackRevenueEvent(eventName, goatPay.getAmount(), goatPay.getCurrency(), new HashMap<String, String>(0));
            }
        });
    }


}
