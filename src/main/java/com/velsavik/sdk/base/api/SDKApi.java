/*
 * Declares the SDK's core entry points. These cover application and activity setup, the login
 * variants, binding a third-party account, logout, role reporting, customer service, payment,
 * sharing and forwarding activity results. Login-type calls deliver a GoatUser through the
 * supplied dispatcher; setup and role reporting take no callback.
 */
package com.velsavik.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.share.SharePicture;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

/**
 * <p>
 *     VelsaVik Api for SDK inner
 * </p>
 */
interface SDKApi {

    void initApplication(Application application);

    /**
     * Takes the list of requested SDK module names alongside the Activity being set up.
     */
    void initActivity(Activity activity, List<String> reqSdkModules);

    void quickLogin(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback);

    void loginByGoat(Activity activity, GoatIDispatcher<GoatUser> iDispatcherCallback);

    /**
     * In SDKBase the String parameter of the third-party calls is the provider name, accepted only
     * as "facebook" or "google".
     */
    void loginByThird(Activity activity, String param, GoatIDispatcher<GoatUser> iDispatcherCallback);

    void loginWithBindThird(Activity activity, String param, GoatIDispatcher<GoatUser> iDispatcherCallback);

    void bindWithThird(Activity activity, String param, GoatIDispatcher<GoatUser> iDispatcherCallback);

    void logout(Activity activity, GoatIDispatcher<None> iDispatcherCallback);

    void reportGameRole(Activity activity, GoatRole cpRole, HashMap<String, String> roleInfo);

    void launchCustomService(Activity activity, GoatRole cpRole);

    void pay(Activity activity, GoatPay cpPay, GoatIDispatcher<JsonObject> iDispatcherCallback);

    /**
     * Receives the host Activity's onActivityResult arguments so implementations can pass them on
     * to plugins.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void share(Activity activity, SharePicture picture, GoatIDispatcher<None> iDispatcherCallback);
}
