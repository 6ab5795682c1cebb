package com.velsavik.sdk.storage;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.bean.GoatCfg;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpBase;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.GetSdkConfig;

/**
 * The SDK config from the server (api/v1/config).
 */
public class ConfigStorage {
    private static volatile GoatCfg cfg;

    /**
     * Requests the config. Until the server's answer arrives (or when the request fails) a default
     * config is in place, so getCfg() is not null once this has run.
     */
    public static void initCfg(Context context) {
        if (cfg == null) {
            cfg = new GoatCfg();
        }
        GoatHttpBase.getSdkConfig(context, new GetSdkConfig(), new GoatIDispatcherSuccess<GoatCfg>() {
            @Override
            public void onSuccess(String msg, GoatCfg data) {
                if (data != null) {
                    cfg = data;
                }
            }
        }, new TypeToken<Resp<GoatCfg>>() {
        });
    }

    /**
     * Null only before initCfg has run.
     */
    public static GoatCfg getCfg() {
        return cfg;
    }
}
