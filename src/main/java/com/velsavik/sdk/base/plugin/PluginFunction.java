/*
 * Declares the hooks each plugin implements: application and activity setup, activity results,
 * sign-in, linking a user id to the third-party service, and event tracking with or without
 * parameters or revenue. The interface is package-private, so only classes in this package can use
 * it.
 */
package com.velsavik.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.base.event.SDKEventBody;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.google.gson.JsonObject;

import java.util.HashMap;

interface PluginFunction {

    void initApplication(Application application);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void login(Activity activity, GoatIDispatcherSuccess<JsonObject> iDispatcherCallback);

    void relationThirdId(Activity activity, String goatUserId);

    void trackEvent(Context context, String eventName);

    void trackEvent(Context context, String eventName, HashMap<String, String> paramsMap);

    void trackRevenueEvent(Context context, String eventName, GoatPay goatPay);

    void initActivity(Activity activity, SDKEventBody eventBody);

}
